/*
 * Asks for a player name after a game when the score makes the table's top three. The score is
 * first added to the HighScoreCanvas, which returns its rank. A rank below 3 shows a prompt and an
 * 8-character text field; any other rank sends the player straight back to the menu. Pressing OK
 * with a name stores it at that rank, saves the table and shows the scores screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class HiscoreEntryForm extends Form implements CommandListener {
    
    private Controller gameCanvas;
    private HighScoreCanvas scoresCanvas;
    private TextField nameField;
    private Display display;
    private static final Command okCommand = new Command("OK",Command.OK,1);
    /**
     * Rank returned by addScore for the current score; setScoreName uses it to put the name on
     * that entry.
     */
    private short rank;
    
    public HiscoreEntryForm(Display display, Controller gameCanvas, HighScoreCanvas scoresCanvas) {
        super("");
        this.display = display;
        this.gameCanvas = gameCanvas;
        this.scoresCanvas = scoresCanvas;
        addCommand(okCommand);
        setCommandListener(this);
    }
    
    public void showForScore(int score) {
        // Removes the previous game's prompt and field so the items don't pile up across games.
        while (size() != 0)
            delete(0);  
        
        rank = scoresCanvas.addScore(score); 
        // only the top three places get a name
        if (rank < 3) { 
            append("ENTER YOUR NAME FOR HISCORES TABLE");
            nameField = new TextField("","",8,TextField.ANY);
            append(nameField);
        } else 
            gameCanvas.returnToMenu();
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // An empty name is ignored and the form stays up until one is typed.
            if (nameField.size() == 0) return;
                    scoresCanvas.setScoreName(nameField.getString(),rank);
                    scoresCanvas.saveScores();
                    display.setCurrent(scoresCanvas);
        }
    }
}
