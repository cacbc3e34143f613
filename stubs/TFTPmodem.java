/*
 * Stand-in for the modem's TFTP server (the device is not rebuilt here). On UDP port 69 it
 * takes the files that TFTPupdate writes, saves each into FOLDER under the last part of its
 * name, and answers a read of //isfs/resfile with "FlashFS<n> succeeded <sum>\n" for the last
 * FlashFS<n> it took, <sum> being that file's bytes added up & 0xff.
 * Run: java stubs/TFTPmodem.java FOLDER [ADDRESS]   (ADDRESS is 127.0.0.1 when none is given)
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.nio.file.Files;

public class TFTPmodem extends Thread{
	private File folder;
	private DatagramSocket socket;
	private byte buf[]=new byte[516];
	private String resfile="";
	public TFTPmodem(File folder, String address) throws IOException{
	  this.folder=folder;
	  socket=new DatagramSocket(69,InetAddress.getByName(address));
	}
	public static void main(String[] args) throws IOException{
	  new TFTPmodem(new File(args[0]),args.length>1?args[1]:"127.0.0.1").run();
	}
	public void close() { socket.close(); }
	public void run(){
	  try{
	    while(true){
	      DatagramPacket p=receive();
	      int end=2;
	      while(end<p.getLength() && buf[end]!=0) end++;
	      String file=new String(buf,2,end-2);
	      if(buf[1]==2){
	        write(file,p.getSocketAddress());
	      }else if(buf[1]==1 && file.equals("//isfs/resfile")){
	        System.out.println("RRQ "+file+" "+resfile.length());
	        send(p.getSocketAddress(),3,1,resfile.getBytes());
	        receive();
	      }else{
	        System.out.println("ERROR opcode "+buf[1]+" "+file);
	        send(p.getSocketAddress(),5,1,"File not found\0".getBytes());
	      }
	    }
	  }catch(IOException e){ if(!socket.isClosed()) e.printStackTrace(); }
	}
	private void write(String file, SocketAddress peer) throws IOException{
	  ByteArrayOutputStream data=new ByteArrayOutputStream();
	  send(peer,4,0,new byte[0]);
	  for(int block=0, len=516; len==516;){
	    DatagramPacket p=receive();
	    len=p.getLength();
	    int n=((buf[2]&0xff)<<8)|(buf[3]&0xff);
	    if(n!=block) data.write(buf,4,len-4);
	    block=n;
	    if(len<516){
	      byte bytes[]=data.toByteArray();
	      Files.write(new File(folder,file.substring(file.lastIndexOf('/')+1)).toPath(),bytes);
	      System.out.println("WRQ "+file+" "+bytes.length);
	      int sum=0;
	      for(byte b: bytes) sum+=b;
	      if(file.startsWith("FlashFS")) resfile=file+" succeeded "+(sum&0xff)+"\n";
	    }
	    send(peer,4,n,new byte[0]);
	  }
	}
	private DatagramPacket receive() throws IOException{
	  DatagramPacket p=new DatagramPacket(buf,buf.length);
	  socket.receive(p);
	  return p;
	}
	private void send(SocketAddress peer, int opcode, int block, byte data[]) throws IOException{
	  byte out[]=new byte[data.length+4];
	  out[1]=(byte)opcode;
	  out[2]=(byte)(block>>8);
	  out[3]=(byte)block;
	  System.arraycopy(data,0,out,4,data.length);
	  socket.send(new DatagramPacket(out,out.length,peer));
	}
}
