/*
 * Tests PostInstallExec.main by running it against a temporary install folder and Windows folder,
 * capturing what it prints and reading which DLL paths end up in registered.txt. setUp builds the
 * layout, each test calls main through run, then compares the printed lines and the file's
 * contents.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PostInstallExecTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private final ByteArrayOutputStream err = new ByteArrayOutputStream();
	private File install, windows, top, bin;
	private Path registered;

	// An install folder with a space in its name holding the top DLL, and a Windows folder whose
	// regsvr32.exe links to the stand-in, so registered.txt lands beside the link.
	@Before
	public void setUp() throws Exception {
		install = temp.newFolder("my install");
		top = new File(install, "IEListener.dll");
		top.createNewFile();
		// Only the parent folder is created here, so each test decides whether this second DLL
		// exists.
		bin = new File(install, "bin/w32-ix86/IEListener.dll");
		bin.getParentFile().mkdirs();
		windows = temp.newFolder("windows");
		File system32 = temp.newFolder("windows", "system32");
		// The link target resolves against the working directory, so the tests must run from the
		// folder that holds stubs.
		Files.createSymbolicLink(new File(system32, "regsvr32.exe").toPath(),
				Paths.get("stubs/windows/system32/regsvr32.exe").toAbsolutePath());
		registered = system32.toPath().resolve("registered.txt");
	}

	private List<String> run(String... args) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Both streams are restored in finally, so a throwing main, as in the argument test, does
		// not leave later output redirected.
		PrintStream oldOut = System.out, oldErr = System.err;
		System.setOut(new PrintStream(out, true));
		System.setErr(new PrintStream(err, true));
		try {
			PostInstallExec.main(args);
		} finally {
			System.setOut(oldOut);
			System.setErr(oldErr);
		}
		// \R splits on any line break, so CRLF output compares the same, and split drops the
		// trailing empty string.
		return Arrays.asList(out.toString().split("\\R"));
	}

	@Test
	public void reRegistersBothDlls() throws Exception {
		bin.createNewFile();
		assertEquals(Collections.nCopies(4, "ExitValue: 0"), run(install.getPath(), windows.getPath()));
		assertEquals(Arrays.asList(top.getPath(), bin.getPath()), Files.readAllLines(registered));
	}

	@Test
	public void echoesRegsvr32ErrorsBeforeEachExitValue() throws Exception {
		String error = "ERROR>LoadLibrary(\"" + bin.getPath() + "\") failed";
		// With bin absent, both of its lines show an error followed by exit value 3, and only top
		// is recorded.
		assertEquals(Arrays.asList("ExitValue: 0", "ExitValue: 0", error, "ExitValue: 3", error, "ExitValue: 3"),
				run(install.getPath(), windows.getPath()));
		// The error lines arrive on stdout, so stderr stays empty.
		assertEquals("", err.toString());
		assertEquals(Arrays.asList(top.getPath()), Files.readAllLines(registered));
	}

	@Test
	public void needsTwoArgumentsBeforeAnyCommand() {
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> run(install.getPath()));
		// No registered.txt shows that no command ran before the exception.
		assertFalse(Files.exists(registered));
	}
}
