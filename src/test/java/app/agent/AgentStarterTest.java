/*
 * Builds a one-class agent jar whose manifest names this test class as Agent-Class and points the
 * file settings at that jar and a parameter string. AgentStarter, taken from the shared updater's
 * injector, then starts it. agentmain stores the string it receives, so the assertion shows that
 * both the jar path and the parameters reached the loaded agent.
 */
package app.agent;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

import app.core.FileSettings;
import main.Agent;

/** The configured agent jar, whose Agent-Class is this class, is attached to the running VM with its parameters. */
public class AgentStarterTest {
	/**
	 * volatile because agentmain may run on another thread than the test method reading it.
	 */
	static volatile String agentArgs;

	public static void agentmain(String args) {
		agentArgs = args;
	}

	@Test
	public void configuredAgentIsAttachedWithItsParameters() throws Exception {
		Agent agent = Agent.get();
		File jar = new File(agent.root, "agent.jar");
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		// The Agent-Class attribute tells the JVM whose agentmain to call once the jar is loaded.
		manifest.getMainAttributes().putValue("Agent-Class", AgentStarterTest.class.getName());
		// The jar entry follows the package path, for example app/agent/AgentStarterTest.class.
		String entry = AgentStarterTest.class.getName().replace('.', '/') + ".class";
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
				InputStream in = AgentStarterTest.class.getResourceAsStream("/" + entry)) {
			out.putNextEntry(new JarEntry(entry));
			// Copies this class's own compiled bytes into the jar so the loaded agent can find
			// agentmain.
			in.transferTo(out);
		}
		FileSettings.instance.setProperty("java.agent.params", "alpha=1,beta=2");
		FileSettings.instance.setProperty("java.agent.jar.path", jar.getPath());
		agent.injector.getInstance(AgentStarter.class).start();
		// Checked right after start, so the test counts on agentmain having run by the time start
		// returns.
		assertEquals("alpha=1,beta=2", agentArgs);
	}
}
