/*
 * Holds the three soft-key commands that Screen runs and paints.
 */
package unnamed;

public class ScreenBase extends BaseScreen {
   public MenuItem leftCommand;
   public MenuItem centerCommand;
   public MenuItem rightCommand;
}
