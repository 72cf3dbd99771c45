/*
 * Shows a visible window and, when the platform offers a system tray, a tray icon with a tooltip,
 * an image and a pop-up menu of three entries. It then runs the SWT event loop until the window is
 * closed. The first two entries only print a message when chosen, and the third has no action. A
 * click, a double-click or a menu request on the icon each make the same menu visible. Without a
 * tray only a message is printed, and the window and event loop still run.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class Icon {

  /**
   * Launch the application.
   */
  public static void main(String[] args) {
     
	   
    final Display display = new Display();
    final Shell shell= new Shell(display);
    shell.setVisible(true);
    final Tray tray = display.getSystemTray();
    if (tray == null) {
      System.out.println("The system tray is not available");
    } else {
      System.out.println("System tray initiated");
      /*
       * Adds the tray item to the tray.
       */
      final TrayItem item = new TrayItem(tray, SWT.NONE);
      
     
      /*
       * Creates the menu for the tray item.
       */
      item.setToolTipText("Test Tool Tip");
      System.out.println("tooltip sat");
      // SWT pop-up menus need a shell as parent, so this menu lives as long as the shell does.
      final Menu menu = new Menu(shell, SWT.POP_UP);       
      
      final MenuItem mi1 = new MenuItem(menu, SWT.PUSH);
      mi1.setText("View Messages");
      System.out.println("menu created");
      
      
      //For adding listener to the menu item.
      mi1.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
        System.out.println("Messages will be displayed.");}
        });
      
      new MenuItem(menu, SWT.SEPARATOR);
      
      final MenuItem mi2 = new MenuItem(menu, SWT.PUSH);
      mi2.setText("Help");
      System.out.println("menu item creted");
      
      mi2.addListener(SWT.Selection, new Listener() {
          public void handleEvent(Event event) {
	      System.out.println("Help will be displayed.");}
      });
      
      // No listener is added, so choosing this entry has no action beyond the menu closing.
      final MenuItem mi3 = new MenuItem(menu, SWT.PUSH);
      mi3.setText("Version 1.0");

      /*
       * Adds listener to the tray item.
       */
      item.addListener(SWT.DefaultSelection, new Listener() {
        public void handleEvent(Event event) {
          menu.setVisible(true);
        }
      });
      
      item.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event event) {
          menu.setVisible(true);
        }
      });
      
      item.addListener(SWT.MenuDetect, new Listener() {
          public void handleEvent(Event event) {
        	  menu.setVisible(true);
            }
          });


      /*
       * Adds the image to the tray item.
       */
      item.setImage(SWTResourceManager.getImage(Icon.class, "logo.png"));
      item.setVisible(true);
    }
    // Closing the window disposes the shell and ends this loop; disposing the display afterwards
    // also disposes the tray item and menu.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    
    display.dispose();
  }

}
