/*
 * Stand-in for the browser's applet viewer, which these machines lack (JDK 17 has no
 * appletviewer). It opens TFTPupdate in a Frame as a web page would: CODEBASE_URL is the code
 * and document base, the NAME=VALUE arguments are the page's applet parameters.
 * Run: java -cp target/classes stubs/AppletViewer.java CODEBASE_URL NAME=VALUE...
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;

public class AppletViewer implements AppletStub{
	private URL codeBase;
	private Properties parameters=new Properties();
	public AppletViewer(URL codeBase, String... nameValues){
	  this.codeBase=codeBase;
	  for(String nameValue: nameValues){
	    int i=nameValue.indexOf('=');
	    parameters.setProperty(nameValue.substring(0,i),nameValue.substring(i+1));
	  }
	}
	public static void main(String[] args) throws Exception{
	  final TFTPupdate applet=new TFTPupdate();
	  applet.setStub(new AppletViewer(new URL(args[0]),Arrays.copyOfRange(args,1,args.length)));
	  Frame frame=new Frame("TFTPupdate");
	  frame.add(applet);
	  frame.addWindowListener(new WindowAdapter(){
	    public void windowClosing(WindowEvent e){
	      applet.stop();
	      applet.destroy();
	      System.exit(0);
	    }
	  });
	  applet.init();
	  applet.start();
	  frame.setSize(600,120);
	  frame.setVisible(true);
	}
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return codeBase; }
	public URL getCodeBase() { return codeBase; }
	public String getParameter(String name) { return parameters.getProperty(name); }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) {}
}
