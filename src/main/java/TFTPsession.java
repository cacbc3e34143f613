/*
 * Uploads a binary image to a device over TFTP on its own thread. run fetches <product>.crc and
 * <product>.bin relative to the code base and takes an image offset and length from the .crc
 * header bytes. It then uploads to the device at modemIP in a fixed order: a key file, an empty
 * tftpupdt.blk, the image as 128 KiB files FlashFS1, FlashFS2 and so on, and finally empty
 * tftpupdt.rbt and tftpupdt.end. Each image file is confirmed by reading back //isfs/resfile.
 * writeFile and readFile each perform one TFTP transfer over the single socket field, using small
 * helpers to build and parse packets. Progress goes to the ProgressBar and messages go to the
 * TFTPupdate owner.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

/**
 * start runs run on a separate thread, and run sets the address, socket and port fields that
 * writeFile and readFile use.
 */
class TFTPsession extends Thread implements CompileDirective{
	private int port;
	private InetAddress address;
	private DatagramSocket socket;
	private URL codeBase;
	private String modemIP;
	private ProgressBar pB;
	private TFTPupdate app;
	private Component comp;
	private String product="HM220dp";
	private static final boolean TFTP_ERR		= false;
	private static final boolean TFTP_OK 		= true;
	/**
	 * Limit on consecutive failed exchanges per packet in writeFile and readFile.
	 */
	private static final int TFTP_MAX_RETRIES 	= 10;
	private static final int MAX_READ_RETRIES 	= 2;
	private static final int CRCFILE_INITIAL_CAPACITY=81;
	/**
	 * Leading .crc bytes left out of crcText; shorter .crc data makes the array size negative, and
	 * the generic catch in run then ends the update.
	 */
	private static final int NON_PRINTABLE_CHARACTERS=51;
	private static final int ACK_OK		= 1;
	private static final int ACK_SYNC_ERR 	= 2;
	private static final int ACK_GENERAL_ERR= 3;
	public TFTPsession(TFTPupdate app, String modemIP, ProgressBar pB) {
	  this.modemIP = modemIP;
	  this.pB = pB;
	  this.app = app;
	  this.comp = app;
	  if (pB != null) { pB.setVisible(true); }
	}
    public void run(){
	  //Declarations
	  int  crcByte;
	  byte crcText[];// signed
	  int  sum;
	  //Large block buffers
	  byte largeBlock[] = new byte[128*1024];
	  byte smallBlock[] = new byte[64*1024];
	  byte secondHalf[] = new byte[64*1024];
	  //Vector of CRC file
	  Vector crcFile = new Vector(CRCFILE_INITIAL_CAPACITY, 5);
	  //Initialization
	  int     inDataLength=-1;
	  int     largeBlocks=1;
	  byte    outData[]={};
	  int	  inDataLen=0;
	  int	  blockData=0;
	  int	  blockLen=0;
	  int	  packetLen=0;
	  boolean socketCreated=false;
	  //Find the parent Frame
	  while(comp!=null && !(comp instanceof Frame))
		  comp=comp.getParent();
	  //Instantiate TFTP socket 
	  port=selectPort();//Random
	  codeBase=app.getCodeBase();
	  product=app.getParameter("PRODUCT");
	  app.message("Product: "+product);
	  URL crcURL;
	  URL fileURL;
	  try{
	    fileURL=new URL(codeBase,product+".bin");
	    crcURL =new URL(codeBase,product+".crc");
	    System.out.println("FileURL: "+fileURL);
	    System.out.println("crcURL: "+crcURL);
	  }catch(MalformedURLException e){ 
		app.error("Indirizzo (URL) errato."+e.getMessage()+" Aggiornamento interotto.");
		return; 
	  }
	  try{
		//open crc file stream
	    DataInputStream ds=new DataInputStream(crcURL.openStream());
	    try{
	      crcByte=ds.read();
          while(crcByte!=-1){
		   crcFile.addElement((byte)crcByte);
		   crcByte=ds.read();
	      }
	    }catch(IOException e){
	      app.error("An IOException occurred "+e.getMessage()+" Update aborted.");
	      return;
	    }finally{ ds.close(); }
	    int crcLen=crcFile.size();
	    crcText=new byte[crcLen-NON_PRINTABLE_CHARACTERS]; 
	    for(int i=0; i<crcLen-NON_PRINTABLE_CHARACTERS; i++){
	       crcText[i]=((Byte)crcFile.elementAt(i+NON_PRINTABLE_CHARACTERS)).byteValue();
	    }
		int     binOffset=readOffset(crcFile);
		int		binDim=readLength(crcFile);
		InputStream fds;
		try{ //open file stream 
		  fds=fileURL.openStream();
		  inDataLength=0;
		}catch(IOException e) { 
			app.error("Impossibile aprire il file bin. Aggiornamento interrotto."); 
			return;
		}
		// skip to the start of the image
	    while(inDataLength!=binOffset){
		  inDataLength+=fds.read(new byte[binOffset-inDataLength]);
	    } 
		
		try{ //bind to modem
	      address=InetAddress.getByName(modemIP);
		}catch(Exception e){
		  app.error("L'indirizzo IP non è raggiungibile. Aggiornamento interrotto."); 
		  return;  
		}
		app.message("Got ip address "+address);
		try{
	      socket=new DatagramSocket(port);
		  socketCreated=true;
	      // Each later receive waits at most 20 seconds before throwing.
	      socket.setSoTimeout(20000);
		}catch(SocketException e){
		  app.error("SocketException: "+e.getMessage()+" Update aborted.");
		  return;
	    }

	    // The device must accept each of these files, in this order, before any image data goes
	    // out.
	    setProgress(1);
		if(!writeFile("tftplock.key",address,socket,"password".getBytes())){
		  app.error("Impossibile aprire il file tftplock.key. Aggiornamento interrotto.");
		  return;
		}
		setProgress(2);
		if(!writeFile("tftpupdt.blk",address,socket,outData)){
		  app.error("Impossibile aprire il file tftpupdt.blk. Aggiornamento interrotto.");
		  return;
		}
		setProgress(3);
		int attempt=0;
		while(inDataLength!=-1){
		   inDataLen=0;
		   blockLen=smallBlock.length;
	   	   // Fill the buffer
		   while(inDataLen!=smallBlock.length && inDataLen!=-1){
		     blockData=fds.read(smallBlock,inDataLen,blockLen);
		     inDataLen+=blockData;
		     blockLen-=blockData;
		   } 
		   // Only a full first half is uploaded; a first read of -1 at offset 0 means the image
		   // ended on a chunk boundary, and control reaches the final break.
		   if(inDataLen==smallBlock.length){
			 inDataLength=0;
		     packetLen=smallBlock.length;
	   	     // Fill the buffer
		     while(inDataLength!=secondHalf.length && inDataLength!=-1){
		       blockData=fds.read(secondHalf,inDataLength,packetLen);
		       inDataLength+=blockData;
		       packetLen-=blockData;
		     } 
		     // Both halves are full: secondHalf lands at indices 65536 to 131071 of largeBlock,
		     // and 128 KiB are sent.
		     if(inDataLength==secondHalf.length) { 
			   for(int i1=0; i1<smallBlock.length;i1++) largeBlock[i1]=smallBlock[i1];
			   for(int i2=smallBlock.length; i2<largeBlock.length;i2++) largeBlock[i2]=secondHalf[i2-secondHalf.length];
			   app.message("Sending large block "+largeBlocks);
			   if(!writeFile("FlashFS"+largeBlocks,address,socket,largeBlock)){ 
				 app.error("Non e' stato possibile scrivere il large block nr"+largeBlocks+" Aggiornamento interrotto."); 
				 return;
			   }
		     }else{
			   app.message("Sending small block "+largeBlocks);
			   if(!writeFile("FlashFS"+largeBlocks,address,socket,smallBlock)){
			 	 app.error("Non e' stato possibile scrivere lo small block nr"+largeBlocks+" Aggiornamento interrotto."); 
				 return;
			   }
		     } 
			 // With binDim 1048576 and largeBlocks 2, (65536+131072)*100/1048576 gives 18 before
			 // confirmation.
			 if(largeBlocks>1)setProgress((65536+(largeBlocks-1)*(128*1024))*100/binDim);
		     sum=checksum(largeBlock);
		     // The chunk counts only if //isfs/resfile equals "FlashFS<n> succeeded <sum>\n"; a
		     // null read makes validate throw into the generic catch.
		     boolean valid=validate(readFile("//isfs/resfile",address,socket),"FlashFS"+largeBlocks,sum);
		     if(valid){
			   // In the same example after confirmation, 131072*2*100/1048576 gives 25; the int
			   // product stays in range up to 163 chunks.
			   setProgress((128*1024)*largeBlocks*100/binDim); 			  
			   largeBlocks++;
			   attempt=0;
		     }else{ 
		       // A mismatch keeps largeBlocks, so the next pass sends the next stream data under
		       // the same name; the third mismatch in a row returns without a message.
		       if (attempt==MAX_READ_RETRIES)return;
			   else attempt++;
		     }
		   }else if(inDataLen!=-1){
			 app.error("E' stato possibile leggere solo "+inDataLen+" bytes . Aggiornamento interrotto.");
			 return;
		   }else break;
		}  
		if(!writeFile("tftpupdt.rbt",address,socket,outData)){
		  app.error("Impossibile aprire il file tftpupdt.rbt. Aggiornamento interrotto.");
		  return;
		}
		if(!writeFile("tftpupdt.end",address,socket,outData)){ 
		  app.error("Impossibile aprire il file tftpupdt.end. Aggiornamento interrotto."); 
		  return;		
		}
		fds.close();
	}catch(FileNotFoundException e) {	app.error("Impossibile trovare il file "+e+" Aggiornamento interrotto."); 
												return;
	}catch(IOException e) {					app.error("Si e' verificato un errore di IO "+e+" Aggiornamento interrotto."); 
											return;
	}catch(Exception e) {					app.error("Si e' verificato un errore interno all'applicazione "+e+" Aggiornamento interrotto."); e.printStackTrace(); 
											return;
	}finally{
	   	  //enable the start button and close the socket
		  app.startEnabled(true);
		  crcFile=null;
		  crcText=null;
		  outData=null;
		  try{ if(socketCreated) socket.close(); }catch(Exception e) 
		  {app.error("Si e' verificato un errore durante la trasmissione "+e+" Aggiornamento interrotto."); e.printStackTrace(); return;}
	  }
	  pB.setPosition(pB.getMax());
	  app.status.setBackground(Color.white);
	  app.status.setText("L'aggiornamento del software del modem è completato, il modem sarà riavviato.");
	  app.message("The modem software update is complete.");
	}
	/**
	 * Values at or above the bar's maximum are ignored, so the bar reaches its maximum only on the
	 * success path of run.
	 */
	private void setProgress(int percent) 
	{ if(percent<pB.getMax())pB.setPosition(percent); }
	/**
	 * TFTP request layout: two opcode bytes, the file name, a zero, the mode, a zero. For "a",
	 * "octet" and opcode 2 the 10 bytes are 0, 2, 'a', 0, 'o', 'c', 't', 'e', 't', 0; each char
	 * keeps only its low 8 bits.
	 */
	private byte[] makeRequest(String file, String mode, int opcode){
	  int i;
	  byte req[] = new byte[file.length()+4+mode.length()];
	  req[0] = 0;
	  req[1] = (byte)opcode;
	  for (i=2; i<file.length()+2; i++)
	    req[i] = (byte)file.charAt(i-2);
	  req[i++] = (byte)0;
	  for (; i<file.length()+3+mode.length(); i++) 
		req[i] = (byte)mode.charAt(i-(3+file.length()));
	  req[i] = (byte)0;
	  return req;
	}
	/**
	 * A block-number mismatch counts as out of sync whatever the opcode. So an ERROR packet
	 * (opcode 5) whose error code equals sent is a general error, and one with any other code is
	 * out of sync.
	 */
	private int checkAck(DatagramPacket inPacket,int sent){
	  //Declare packet
	  int  blockNum;
	  byte[] br=inPacket.getData();//this is not an allocation!
	  byte opcode=br[1]; //opcode 3 for normal data 5 for error message
	  // The masks stop sign extension; bytes 0x01 and 0x2C give 300.
	  blockNum=((br[2]<<8)&0xff00)| (br[3]&0x000000ff);//Block sequential number
	  if (opcode==4&& sent==blockNum){ 
		  return ACK_OK;
	  }else if(sent!=blockNum){
		  System.out.println("No Ack received, opcode: "+opcode+" Blocknr:  "+sent+" received: "+blockNum);
		  return ACK_SYNC_ERR; 
	  }else
	  return ACK_GENERAL_ERR;
	}
	/**
	 * For an ERROR packet, passes the text after the 4-byte header to app.error; returns false on
	 * every path.
	 */
	private boolean checkErr(DatagramPacket inPacket){
	  //Declare packet
	  boolean err=false;
	  byte[] br=inPacket.getData();//this is not an allocation!
	  int data_len=inPacket.getLength()-4;
	  byte opcode=br[1]; //opcode 3 for normal data 5 for error message
	  ByteArrayOutputStream ds;
	  try{
		ds=new ByteArrayOutputStream(data_len);
	  }catch(IllegalArgumentException e){ System.out.println("Illegal argument: "+e.getMessage());return err;}
	  if(opcode==5){
		for(int i=0; i<data_len; i++){
			   ds.write(br[i+4]);
		}
		app.error(ds.toString()+"(TFTP)");
	  }else
	  err=TFTP_ERR;
	  try{
		  ds.close();
	  }catch(IOException e){ System.out.println("IO Exception: "+e.getMessage()); }
	  return err;
	}
	/**
	 * Returns the payload after the 4-byte header for a DATA packet (opcode 3) of block sent,
	 * otherwise null, which ends readFile's loop.
	 */
	private byte[] checkData(DatagramPacket inPacket,int sent){
	  //Declare packet
	  byte[] data=inPacket.getData();//this is not an allocation!
	  byte[] buffer=new byte[inPacket.getLength()-4];
	  byte opcode=data[1]; //opcode 3 for normal data 5 for error message
	  int blockNum=((data[2]<<8)&0xff00)|(data[3]&0x000000ff);//Block sequential number
	  if (opcode==3 && sent==blockNum){ 
		  for(int i=0; i<buffer.length;i++){
			  buffer[i]=data[i+4];
		  }
		  return buffer;
	  }else
		  return null;
	}
	/**
	 * Big-endian block number: num 300 gives 0, 3, 1, 44 followed by the payload; makeAck encodes
	 * the same way with opcode 4.
	 */
	private byte[] makeData(int num, byte data[]){
	  int i;
	  byte dataPkt[] = new byte[data.length+4];
	  dataPkt[0] = 0;
	  dataPkt[1] = 3; //opcode 3 for normal data 5 for error message
	  dataPkt[2] = (byte)((num-num%256)/256);
	  dataPkt[3] = (byte)(num%256);
	  for (i=4; i<data.length+4; i++) dataPkt[i] = data[i-4];
	  return dataPkt;
	}
	private byte[] makeAck(int num){
	  byte ack[] = new byte[4];
	  ack[0] = 0;
	  ack[1] = 4;
	  ack[2] = (byte)((num-num%256)/256);
	  ack[3] = (byte)(num%256);
	  return ack;
	}
	/**
	 * Raises values below 9000 by 9000 and lowers values above 65535 by 55535 until the result
	 * lies in 9000 to 65535; 70000 becomes 14465.
	 */
	private int selectPort()
    {
       Random random=new Random();
       int x= random.nextInt();
       while(x<0x2328)x+=0x2328;
       while(x>0xffff)x-=0xd8ef; 
       return x;
  	}

	/**
	 * Sends a write request to port 69, then 512-byte blocks that each wait for their ACK, then a
	 * final shorter block; returns TFTP_OK only when that final block is acknowledged.
	 */
	private boolean writeFile(String file, InetAddress dest, DatagramSocket s, byte data[]){
	  int  j;
	  byte block[] = new byte[512];
	  byte reqData[] = new byte[512];
	  int  pktNum = 1;
	  int  numSent = 0;
	  int  nextPkt = 0;
	  int  opcode = 2;
	  boolean result=TFTP_OK;
	  byte reqPkt[] = makeRequest(file, "octet", opcode);
	  //local datagram packet by value is coded in ASCII
	  DatagramPacket outPacket = new DatagramPacket(reqPkt, reqPkt.length, dest, 69);
	  try { 
	     //Prima chiamata
		 s.send(outPacket);
		 DatagramPacket inPacket = new DatagramPacket(reqData, reqData.length);
	     try{
	       s.receive(inPacket);
	     }catch(java.io.IOException e){
		   app.message("Il sistema remoto non risponde. "+e.getMessage());
		   result=false;
	       try{
			   s.receive(inPacket);
		   }catch(IOException ex){ app.message("Il sistema remoto non risponde. "+ex.getMessage()); return result; }
	     }
		 result=true;
		 
	     // The reply must be ACK block 0, and its source port receives all data packets.
	     int resp=checkAck(inPacket,0);
	     int remotePort = inPacket.getPort();
	     if(resp==ACK_OK){
	       for (j=0; nextPkt<data.length && j<512; j++, nextPkt++)
		     block[j] = data[nextPkt];
		   while (j == 512 && numSent <TFTP_MAX_RETRIES) {
		     byte dataPkt[] = makeData(pktNum,block);
		     DatagramPacket dataPacket = new DatagramPacket(dataPkt,dataPkt.length,dest,remotePort);
		     s.send(dataPacket);
			 try{
			   inPacket = new DatagramPacket(reqData,reqData.length);
			   s.receive(inPacket);
		     }catch(java.io.IOException e){ 
		       app.message("Socket timed out. "+e.getMessage());
			   result=false;
		       try{
			     s.receive(inPacket); 
				}catch(IOException ex){ app.message("Socket timed out. "+ex.getMessage()); return result; }
	         }
			 result=true;
	         resp=checkAck(inPacket,pktNum);
			 if(resp==ACK_OK){
			   // Block numbers run 1 to 32768, then wrap to 0.
			   pktNum=(pktNum<32768?pktNum+1:0);
			   numSent=0;
	           for (j=0; nextPkt<data.length && j<512; j++, nextPkt++)
		         block[j] = data[nextPkt];
			 }else if(resp==ACK_SYNC_ERR){
			   System.out.println("Ack out of sync. Trying to resync... ");
			   numSent++;
		       s.receive(inPacket);
			 }else{
			   System.out.println("The previous package was not acknowledged");
			   numSent++;
			   checkErr(inPacket);
			 }
		   }
		   if(numSent ==TFTP_MAX_RETRIES){
		     System.out.println("warn == TFTP_MAX_RETRIES");
			 return TFTP_ERR;
		   } 
		   // The last block is shorter than 512 bytes: 1024 bytes go as two full blocks and an
		   // empty block 3, and empty data goes as one empty block 1.
		   int k=0; 
		   //the last packet is shorter than 512 bytes
		   byte[] smallbuffer=new byte[j];
			for(int i=0; i<smallbuffer.length;i++)smallbuffer[i]=block[i];
		   while(k<TFTP_MAX_RETRIES) {//until acknowledged or TFTP_MAX_RETRIES
			 byte dataPkt[] = makeData(pktNum,smallbuffer);
			 DatagramPacket dataPacket = new DatagramPacket(dataPkt,dataPkt.length,dest,remotePort);
			 s.send(dataPacket);
			 try{
					inPacket = new DatagramPacket(reqData,reqData.length);
					s.receive(inPacket);
		 	 }catch(IOException e){
					 try{
					   app.message("Socket timed out. "+e.getMessage());
					   s.receive(inPacket);
					 }catch(IOException ex){ app.message("Socket timed out. "+ex.getMessage());
					   return TFTP_ERR;}
		 	 }
		 	 result=TFTP_OK;
			 resp=checkAck(inPacket,pktNum);
			 if(resp==ACK_OK)break;
			 else if(resp==ACK_SYNC_ERR){ 
		       System.out.println("Ack out of sync. Trying to resync... ");
			   k++;
			   result=TFTP_ERR;
			   s.receive(inPacket);
		     }else{
		       System.out.println("The previous package was not acknowledged");
			   k++;
			   result=TFTP_ERR;
			   checkErr(inPacket);
			 }
		   }
		 }else 	{
		   checkErr(inPacket);
		   result=TFTP_ERR;
		 }
	  } catch (IOException e) {
		 result=TFTP_ERR;
	    System.out.println("Non e' stato possibile stabilire la connessione (Write). "+e.getMessage());
		return TFTP_ERR;
	  }
	  return result;
	}
	/**
	 * Downloads file through a read request to port 69, acknowledging each block. Returns the
	 * bytes, or null if the first reply is not DATA block 1 or the socket fails.
	 */
	private byte[] readFile(String file, InetAddress dest, DatagramSocket s) {
	  int  pktNum = 1;
	  int  numRcvd = 0, opcode = 1;
	  byte reqData[] = new byte[512+4];
	  int j=0;
	  int i;
	  byte reqPkt[] = makeRequest(file, "octet", opcode);
	  DatagramPacket outPacket = new DatagramPacket(reqPkt, reqPkt.length, dest, 69);
	  byte bufferRead[]=new byte[150000];
	  try	{
		 int remotePort;
		 s.send(outPacket);
		 DatagramPacket inPacket = new DatagramPacket(reqData, reqData.length);
		 s.receive(inPacket);
		 byte[] buffer=checkData(inPacket,pktNum);
		if(buffer!=null){ 
		 remotePort = inPacket.getPort();
		 i=0;
		 while(i<buffer.length && j<bufferRead.length){
			bufferRead[j]=buffer[i]; i++;
			j++;
		 }
		 int lunghezza=buffer.length;
		 // Continues while blocks arrive full; ten timeouts in a row stop it.
		 while(buffer!=null && buffer.length==512 && numRcvd<TFTP_MAX_RETRIES){
			  byte ack[] = makeAck(pktNum);
			  DatagramPacket ackPkt = new DatagramPacket(ack,ack.length,dest,remotePort);
			  s.send(ackPkt);
			  try {
				inPacket = new DatagramPacket(reqData, reqData.length);
				s.receive(inPacket);  //timeout 
			  } catch (java.io.IOException e) {
			    numRcvd++;
				app.message("Socket timed out. "+e.getMessage());
				s.send(ackPkt);
				continue;
			  }
			  // Only the next block is accepted; anything else makes buffer null and ends the
			  // loop.
			  buffer=checkData(inPacket,pktNum+1);
			  if(buffer!=null){
				 i=0;
				 while(i<buffer.length && j<bufferRead.length){
				  bufferRead[j]=buffer[i]; i++;
				  j++;
				 } 
				 lunghezza=lunghezza+buffer.length;
		  		 pktNum++; numRcvd = 0;
			  }else {
				 s.send(ackPkt); 
				 numRcvd++;
			  }
		 }
		 if(buffer!=null  && buffer.length<512){ 
		   byte ack[] = makeAck(pktNum);
  		   DatagramPacket ackPkt = new DatagramPacket(ack,ack.length,dest,remotePort);
  	 	   s.send(ackPkt);
         }
		 // lunghezza counts all payload bytes and j only those stored, so the copy stops at
		 // 150000; a 22-byte reply gives 22 bytes.
		 buffer=new byte[Math.min(lunghezza,j)];
		 i=0;
		 while(i<buffer.length){
			buffer[i]=bufferRead[i]; i++;
		 }
		 return buffer;
		}
		System.out.println("Nothing was read.");
		return null;
	  } catch (IOException e) {
        System.out.println("Non e' stato possibile stabilire la connessione (Read). "+e.getMessage());
		return null;
	  }
	}
	/**
	 * Little-endian from .crc bytes 6 to 9 (readLength uses 13 to 16); bytes 00 02 00 00 give 512.
	 */
	private int readOffset(Vector crcFile){
	  	 return ((((Byte)crcFile.elementAt(9)).byteValue())<<24)&0xff000000|
			   (((((Byte)crcFile.elementAt(8)).byteValue())<<16)&0x00ff0000)|
		       (((((Byte)crcFile.elementAt(7)).byteValue())<<8)&0x0000ff00)|
		       (((Byte)crcFile.elementAt(6)).byteValue())&0x000000ff;
	}
	private int readLength(Vector crcFile){
		 return ((((Byte)crcFile.elementAt(16)).byteValue())<<24)&0xff000000|
		 	   (((((Byte)crcFile.elementAt(15)).byteValue())<<16)&0x00ff0000)|
		       (((((Byte)crcFile.elementAt(14)).byteValue())<<8)&0x0000ff00)|
	 		   (((Byte)crcFile.elementAt(13)).byteValue())&0x000000ff;
	}
	/**
	 * Sums the bytes as signed values and keeps the low 8 bits: 0x80 plus 0x80 is -256, giving 0.
	 */
	private int checksum(byte data[]){
	  int sum=0;
	  for(int i=0; i<data.length; i++)
	  sum+=data[i];
	  return sum&0x000000ff;
	}
	/**
	 * Needs an exact match, newline included; chunk 3 with sum 17 needs "FlashFS3 succeeded 17\n".
	 */
	private boolean validate(byte buffer[], String fileName, int crcSum){
	  String testStr = fileName + " succeeded " + crcSum + "\n";
	  return new String(buffer).equals(testStr);
	}
}
