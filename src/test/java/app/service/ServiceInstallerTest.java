/*
 * Builds ServiceInstaller from the same bindings the --install-service start uses, but with the
 * command runner and the sleeper replaced by recorders. Each recorded command returns the field
 * exitCode, so one field switches every command between success and failure. The tests check the
 * exact command sequence, retry pauses on failure, and the refusal of a badly named jar before any
 * command runs.
 */
package app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.inject.Guice;
import com.google.inject.util.Modules;

import app.core.AppModule;
import app.inject.BindingModule;
import app.util.Sleeper;
import main.Agent;

/** Runs ServiceInstaller as the --install-service start builds it, recording the commands instead of running them. */
public class ServiceInstallerTest {
	static Agent agent;
	/**
	 * JUnit 4 makes a new test instance for each test method, so these recordings start empty and
	 * exitCode starts at 0 in each test.
	 */
	final List<String> commands = new ArrayList<>();
	final List<Long> sleeps = new ArrayList<>();
	int exitCode;

	@BeforeClass
	public static void start() throws Exception {
		agent = Agent.get();
	}

	ServiceInstaller installer() {
		// Modules.override keeps every AppModule binding except the two replaced below.
		return Guice.createInjector(Modules.override(new BindingModule() {
			@Override
			protected void configure() {
				configureBindings(new AppModule());
			}
		}).with(binder -> {
			binder.bind(CommandRunner.class).toInstance(command -> {
				// Every command, not just nssm, gets the same exit code.
				commands.add(command);
				return exitCode;
			});
			// Pauses are recorded in milliseconds instead of being slept, so failing runs finish
			// at once.
			binder.bind(Sleeper.class).toInstance(sleeps::add);
		})).getInstance(ServiceInstaller.class);
	}

	@Test
	public void installServiceRunsScNssmAndRegWithTheLayoutPaths() {
		assertTrue(installer().install());
		// Expected paths derive from Agent's temporary root: nssm under bin/updater/1.0/bin, javaw
		// under bin/jre/1/bin.
		String bin = agent.root + File.separator + "bin" + File.separator;
		assertEquals(Arrays.asList("sc stop app-updater", "sc delete app-updater",
				bin + "updater" + File.separator + "1.0" + File.separator + "bin" + File.separator + "nssm.exe install app-updater service-exe"),
				commands.subList(0, 3));
		assertTrue(commands.get(3).endsWith("\\app-updater\\Parameters /v Application /t REG_EXPAND_SZ /f /d \"" + bin
				+ "jre" + File.separator + "1" + File.separator + "bin" + File.separator + "javaw.exe\""));
		// The codebase jar is quoted inside the quoted registry value, hence the escaped inner
		// quotes.
		assertTrue(commands.get(5).endsWith("/v AppParameters /t REG_EXPAND_SZ /f /d \"-jar \\\"" + System.getProperty("codebase") + "\\\"\""));
		assertEquals("sc start app-updater", commands.get(commands.size() - 1));
		// Eleven commands in all, from the two sc cleanup calls to sc start.
		assertEquals(11, commands.size());
	}

	@Test
	public void failingNssmIsRetriedWithDoublingPausesAndTheServiceIsNotStarted() {
		// With exit code 1 every recorded command reports failure.
		exitCode = 1;
		assertFalse(installer().install());
		assertEquals(12, commands.size());
		// The pauses double from 3 s: 3000, then 6000, then 12000 ms; nine pauses are recorded in
		// all, and sc start never runs once install gives up.
		assertEquals(Arrays.asList(3000L, 6000L, 12000L), sleeps.subList(0, 3));
		assertEquals(9, sleeps.size());
		assertFalse(commands.contains("sc start app-updater"));
	}

	@Test
	public void jarNameWithoutAppPrefixIsRefused() {
		String codebase = System.getProperty("codebase");
		// The jar is named updater.jar, without the app- prefix that Agent's app-updater.jar has.
		System.setProperty("codebase", new File(agent.root, "bin/updater/1.0/lib/updater.jar").getPath());
		try {
			installer().install();
			fail();
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().endsWith("updater.jar"));
		} finally {
			System.setProperty("codebase", codebase);
		}
		// Nothing was recorded, so the name check happens before any command runs.
		assertTrue(commands.isEmpty());
	}
}
