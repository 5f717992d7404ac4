/*
 * Starts the game as a MIDlet: the constructor records itself in the static instance, builds the
 * GameScreen canvas and fetches the Display, and startApp shows that canvas. The static fields let
 * other code reach the display, read application properties and show alerts without a reference to
 * the MIDlet. exitGame and shutdown save the item store when one exists, then destroy the MIDlet
 * and clear instance.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

        /**
         * These statics are set once in the constructor, and every static method below reads them,
         * so none may run before the MIDlet has been constructed.
         */
        public static GameScreen gameCanvas;
        public static Display display;
        public static GameMidlet instance;

        public GameMidlet() {
                instance = this;
                gameCanvas = new GameScreen();
                display = Display.getDisplay(this);
        }

        public void startApp() throws MIDletStateChangeException {
        display.setCurrent(gameCanvas);
        }

        public void pauseApp() {
                notifyPaused();
        }

        public void destroyApp(boolean unconditional) {
        }
        
        public static String getProperty(String key){
            return instance.getAppProperty(key); 
        }
        public static void showAlert(String title, String text, Image img, AlertType type){
        display.setCurrent(new Alert(title, text, img, type));  
        }
        
        /**
         * The platform request runs first. Whether it succeeds or throws
         * ConnectionNotFoundException, the item store is saved and the MIDlet is destroyed; the
         * catch branch repeats the same steps.
         */
        public final void exitGame() {
            try {
                this.platformRequest("http://wap.gameportal.example");
                
                if (gameCanvas.itemStoreRef != null) {
                    gameCanvas.itemStoreRef.save();
                }
                instance.destroyApp(true);
                instance.notifyDestroyed();
                instance = null;
            }
            catch (ConnectionNotFoundException e) {
                
                if (gameCanvas.itemStoreRef != null) {
                    gameCanvas.itemStoreRef.save();
                }
                instance.destroyApp(true);
                instance.notifyDestroyed();
                instance = null;
                e.printStackTrace();
            }
        }
        
        /**
         * Uses the same save-then-destroy sequence as exitGame, without the platform request.
         * Afterwards instance is null, so getProperty or a second call throws
         * NullPointerException.
         */
        public static void shutdown() {
            if (gameCanvas.itemStoreRef != null) {
                gameCanvas.itemStoreRef.save();
            }
            instance.destroyApp(true);
            instance.notifyDestroyed();
            instance = null;
        }
}
