import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

//Drains a process stream, echoing each line prefixed with its type.
class StreamReader extends Thread
{
    InputStream is;
    String type;
    boolean keepRunning;    
    InputStreamReader isr;
    BufferedReader br;
    
    StreamReader(InputStream is, String type)
    {
        this.is = is;
        this.type = type;
        keepRunning = true;
    }
    
    public void run()
    {
        try
        {
        	isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line=null;            
            
            // keepRunning is checked only after a line is read, so a blocked read ends only when
            // the stream closes.
            while ( (line = br.readLine()) != null && keepRunning)
            {
                System.out.println(type + ">" + line);
            }
            
        } catch (IOException ioe)
          {
            ioe.printStackTrace();  
          }
    }
    
    public void shutdown()
    {
    	keepRunning = false;
    	interrupt();
    	try {
			// main joins this reader first, so run() has assigned br and finished with it.
			br.close();
		} catch (IOException e) {
		
			e.printStackTrace();
		}
    }
}
