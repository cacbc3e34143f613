import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TFTPupdateTest{
	@Rule public TemporaryFolder tmp=new TemporaryFolder();
	/**
	 * Number of 0x55 filler bytes placed before the image in X.bin, also recorded in X.crc bytes 6
	 * and 7.
	 */
	private static final int OFFSET=300;

	/** Writes X.crc and X.bin into the code base: OFFSET bytes, then the image. */
	private void firmware(byte image[]) throws Exception{
	  byte crc[]=new byte[60];
	  // Values are stored little-endian. OFFSET 300 gives crc[6]=44 and crc[7]=1. A 327680-byte
	  // image gives crc[13]=0, crc[14]=0 and crc[15]=5.
	  crc[6]=(byte)OFFSET; crc[7]=(byte)(OFFSET>>8);
	  crc[13]=(byte)image.length; crc[14]=(byte)(image.length>>8); crc[15]=(byte)(image.length>>16);
	  Files.write(new File(tmp.getRoot(),"X.crc").toPath(),crc);
	  byte bin[]=new byte[OFFSET+image.length];
	  Arrays.fill(bin,0,OFFSET,(byte)0x55);
	  System.arraycopy(image,0,bin,OFFSET,image.length);
	  Files.write(new File(tmp.getRoot(),"X.bin").toPath(),bin);
	}

	/** Types the address, presses Start and waits for the session to end. */
	private TFTPupdate update(String address) throws Exception{
	  TFTPupdate app=new TFTPupdate();
	  app.setStub(new AppletViewer(tmp.getRoot().toURI().toURL(),"PRODUCT=X"));
	  app.init();
	  app.modemIP.setText(address);
	  for(ActionListener l: app.start.getActionListeners())
	    l.actionPerformed(new ActionEvent(app.start,ActionEvent.ACTION_PERFORMED,"Avvia"));
	  // Joins every live TFTPsession thread for up to 60 s each, since the applet keeps no
	  // reference to the thread it started.
	  for(Thread t: Thread.getAllStackTraces().keySet())
	    if(t instanceof TFTPsession) t.join(60000);
	  // Passes only if startEnabled(true) ran after the press, so it also shows the session
	  // reached its end.
	  assertTrue(app.start.isEnabled());
	  return app;
	}

	@Test public void updatesTheModem() throws Exception{
	  byte image[]=new byte[320*1024];
	  new Random(7).nextBytes(image);
	  firmware(image);
	  File modemFolder=tmp.newFolder("modem");
	  TFTPmodem modem=new TFTPmodem(modemFolder,"127.0.0.1");
	  modem.start();
	  TFTPupdate app;
	  // Closing the modem socket in finally ends its receive loop even when the update throws.
	  try{ app=update(" 127.0.0.1 "); }finally{ modem.close(); }
	  assertEquals("L'aggiornamento del software del modem è completato, il modem sarà riavviato.",app.status.getText());
	  assertArrayEquals("password".getBytes(),Files.readAllBytes(new File(modemFolder,"tftplock.key").toPath()));
	  // The 327680-byte image splits into 128 KiB pieces. FlashFS1 and FlashFS2 get 131072 bytes
	  // each, and Math.min gives FlashFS3 the last 65536.
	  for(int i=0; i<3; i++)
	    assertArrayEquals(Arrays.copyOfRange(image,i*128*1024,Math.min((i+1)*128*1024,image.length)),
	      Files.readAllBytes(new File(modemFolder,"FlashFS"+(i+1)).toPath()));
	  for(String name: new String[]{"tftpupdt.blk","tftpupdt.rbt","tftpupdt.end"})
	    assertEquals(0,new File(modemFolder,name).length());
	}

	@Test public void missingFirmwareFiles() throws Exception{
	  assertTrue(update("127.0.0.1").status.getText().startsWith("Impossibile trovare il file "));
	}

	/**
	 * The reserved .invalid domain never resolves, which drives the unreachable-address message.
	 */
	@Test public void addressThatDoesNotResolve() throws Exception{
	  firmware(new byte[64*1024]);
	  assertEquals("L'indirizzo IP non è raggiungibile. Aggiornamento interrotto.",update("modem.invalid").status.getText());
	}

	@Test public void modemAnswersWithTFTPError() throws Exception{
	  firmware(new byte[64*1024]);
	  // Binds port 69 itself and answers the first request with TFTP error opcode 5, code 2. The
	  // expected text shows the session reports this as a failure to open tftplock.key.
	  final DatagramSocket peer=new DatagramSocket(69,InetAddress.getByName("127.0.0.1"));
	  new Thread(){ public void run(){
	    try{
	      DatagramPacket p=new DatagramPacket(new byte[516],516);
	      peer.receive(p);
	      byte error[]={0,5,0,2,'A','c','c','e','s','s',0};
	      peer.send(new DatagramPacket(error,error.length,p.getSocketAddress()));
	    }catch(Exception e){ e.printStackTrace(); }
	  }}.start();
	  try{
	    assertEquals("Impossibile aprire il file tftplock.key. Aggiornamento interrotto.",update("127.0.0.1").status.getText());
	  }finally{ peer.close(); }
	}
}
