import java.io.File;

/**
 * Deregisters and then re-registers the IEListener DLLs using regsvr32.exe
 * from the Windows system32 directory.
 */
public class PostInstallExec {

	public static void main(String[] args) {
				
		// Parsed into dllCount; it must equal the number of entries in IEListenerDllPaths, since
		// each entry gets one deregister and one register command.
		final String DLL_COUNT = "2";
		
		// Expects the install directory first and the Windows directory second; fewer than two
		// arguments throws before anything runs.
		String installDirectory = args[0];
		String winDir = args[1];
		
		int dllCount = Integer.parseInt(DLL_COUNT);
				
		// Two commands per DLL: even index deregisters, odd index registers the same DLL, e.g. 2
		// DLLs give indices 0..3.
		StringBuffer[] commandStringBuf = new StringBuffer[dllCount * 2];
				
		final String IEListenerDllName = "IEListener.dll";		
		
		String[] IEListenerDllPaths = 
		{				
				File.separator + IEListenerDllName,
				File.separator + "bin" + File.separator + "w32-ix86" + File.separator + IEListenerDllName
		};
		
		//Windows paths
		final String system32 = "system32";		
		final String regsvrExeName = "regsvr32.exe";
		
		final String deregisterServer = " /u /s ";	
		final String registerServer = " /s ";	
		
		final char quote = '\"';
		
		//Index into IEListenerDllPaths array while traversing the commandStringBuf array.
		int dllPathIdx = 0;
		
		for(int i = 0; i < commandStringBuf.length; i++)
		{
			// dllPathIdx advances only after the odd (register) command, so each pair shares one DLL
			// path.
			if(i % 2 != 0)
			{
				commandStringBuf[i] = new StringBuffer();
				commandStringBuf[i].append(winDir);
				commandStringBuf[i].append(File.separator);
				commandStringBuf[i].append(system32);
				commandStringBuf[i].append(File.separator);
				commandStringBuf[i].append(regsvrExeName);
				commandStringBuf[i].append(registerServer);
				// Quoted so an install directory containing spaces stays a single regsvr32
				// argument.
				commandStringBuf[i].append(quote);
				commandStringBuf[i].append(installDirectory);
				commandStringBuf[i].append(IEListenerDllPaths[dllPathIdx]);
				commandStringBuf[i].append(quote);
				
				dllPathIdx++;
			}else
			{
				commandStringBuf[i] = new StringBuffer();
				commandStringBuf[i].append(winDir);
				commandStringBuf[i].append(File.separator);
				commandStringBuf[i].append(system32);
				commandStringBuf[i].append(File.separator);
				commandStringBuf[i].append(regsvrExeName);
				commandStringBuf[i].append(deregisterServer);
				commandStringBuf[i].append(quote);
				commandStringBuf[i].append(installDirectory);
				commandStringBuf[i].append(IEListenerDllPaths[dllPathIdx]);
				commandStringBuf[i].append(quote);
			}
			
		}
		
		String[] commandStrings = new String[dllCount * 2];
		for(int i = 0; i < commandStrings.length; i++)
		{
			// trim removes nothing at the ends here, since each command starts with winDir and
			// ends with a quote.
			commandStrings[i] = commandStringBuf[i].toString().trim();
		}		
		
		try{
			Runtime runtime = Runtime.getRuntime();
			Process process = null;
				
			for(int i = 0; i < commandStrings.length; i++)
			{
				// Each command is passed as one string, so Runtime tokenizes it on whitespace
				// before launching.
				process = runtime.exec(commandStrings[i]);
				
				//clean up if any output in error stream
				StreamReader errorGobbler = new StreamReader(process.getErrorStream(), "ERROR");            
				
				//clear output if any
				StreamReader outGobbler = new StreamReader(process.getInputStream(), "OUTPUT");

				// Both streams are drained concurrently so a full output buffer cannot block
				// regsvr32 before waitFor returns.
				errorGobbler.start();
				outGobbler.start();
				
				process.waitFor();
				
				// Wait until both readers have echoed every line before the exit value is printed.
				errorGobbler.join();
				outGobbler.join();
				
				int exitVal = process.exitValue();
				
				System.out.println("ExitValue: " + exitVal);
				
				//close the streams
				errorGobbler.shutdown();
				outGobbler.shutdown();
			}
			
			//a final gc before we close.
			System.gc();
		}catch(Throwable t)
		{
			t.printStackTrace();
		}
	}

}
