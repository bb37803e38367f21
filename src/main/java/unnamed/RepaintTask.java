package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

/** Timer task that repaints its target canvas
 */
public class RepaintTask extends TimerTask {
	private Canvas target;
	
	public void run() {
		if (target != null) target.repaint();		
	}
	
	public void setTarget(Canvas theTarget){
				
		target = theTarget;
		
	}
}
