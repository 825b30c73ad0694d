package sirius.dialog.components;

/**
 * Demo of the background panel; RealTimeControl only creates it.
 */
public class BGDemo {
}
