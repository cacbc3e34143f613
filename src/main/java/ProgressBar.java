/*
 * Draws a progress bar: a blue fill for position out of max, inside a black border.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

class ProgressBar extends Canvas{
	private int max;
	private int position=0;
	public ProgressBar(int max) { this.max=max; }
	public int getMax() { return max; }
	public void setPosition(int position){
	  this.position=position;
	  repaint();
	}
	public void paint(Graphics g){
	  Dimension d=getSize();
	  g.setColor(Color.blue);
	  // Multiplies before dividing, so width 300, position 50 and max 100 give a 150-pixel fill.
	  g.fillRect(0,0,d.width*position/max,d.height);
	  g.setColor(Color.black);
	  g.drawRect(0,0,d.width-1,d.height-1);
	}
	public Dimension getPreferredSize() { return new Dimension(300,20); }
}
