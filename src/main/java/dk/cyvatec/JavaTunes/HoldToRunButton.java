/*
 * On each mouse press, starts a new HoldTask on its own thread. On release, it clears that task's
 * running flag and wakes every thread waiting on the shared lock. isHeld reports the held flag of
 * the latest task.
 */
package dk.cyvatec.JavaTunes;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

final class HoldToRunButton  extends JButton implements MouseListener{
	/**
	 * The lock is static, so releasing any of these buttons wakes waiters for all of them.
	 */
	public static Object lock = new Object();
	private HoldTask worker;
	
	public HoldToRunButton(String text){
		super(text);
		this.addMouseListener(this);
	}
	public final boolean isHeld(){
		return this.worker != null && this.worker.held;
	}
	public final void mouseClicked(MouseEvent m){
		
	}
	public final void mouseEntered(MouseEvent m){
		
	}
	public final void mouseExited(MouseEvent m){
		
	}
	public final void mouseReleased(MouseEvent m){
		this.worker.running=false;
		synchronized(lock){
			lock.notifyAll();
		}
	}
	public final void mousePressed(MouseEvent m){
		this.worker=new HoldTask();
		new Thread(this.worker).start();
	}
}
