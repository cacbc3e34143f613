/*
 * Applet front end for a modem update. The user types an IP address and presses the button, which
 * disables the button, resets the bar and the status label, and starts a TFTPsession thread with
 * the trimmed address and the bar. The applet passes itself along, and its public message, error
 * and startEnabled methods are the callbacks it offers.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class TFTPupdate extends Applet implements ActionListener{
	TextField modemIP;
	Button start;
	ProgressBar pB;
	Label status;
	public void init(){
	  Panel form=new Panel();
	  form.add(new Label("Indirizzo IP del modem:"));
	  modemIP=new TextField(15);
	  form.add(modemIP);
	  start=new Button("Avvia");
	  start.addActionListener(this);
	  form.add(start);
	  pB=new ProgressBar(100);
	  pB.setVisible(false);
	  status=new Label();
	  setLayout(new BorderLayout());
	  add(form,BorderLayout.NORTH);
	  add(pB,BorderLayout.CENTER);
	  add(status,BorderLayout.SOUTH);
	}
	public void actionPerformed(ActionEvent e){
	  // The button stays disabled until startEnabled(true) is called, which blocks a second
	  // concurrent session.
	  startEnabled(false);
	  pB.setPosition(0);
	  status.setBackground(Color.white);
	  status.setText("");
	  new TFTPsession(this,modemIP.getText().trim(),pB).start();
	  // Lays out the container again after the status label's text and colour change.
	  validate();
	}
	public void message(String s) { System.out.println(s); }
	public void error(String s){
	  status.setBackground(Color.red);
	  status.setText(s);
	  System.out.println(s);
	}
	public void startEnabled(boolean b) { start.setEnabled(b); }
}
