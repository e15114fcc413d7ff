/*
 * Runs the report plug-in's Main end to end through org.bukkit.Server and checks the text it
 * prints. Each test builds console lines: join, quit, "as NAME" for a player, and bare commands
 * for the console. run starts a server on the JUnit temporary folder, loads Main from the
 * plugin.yml on the test class path, feeds the lines, stops the server and returns every "[WHO]
 * text" line printed. Main keeps static maps that outlive a server, so restart empties them before
 * each test and again partway through a test, which makes the next run depend only on what was
 * saved to config.yml and names.yml.
 */
package ca.alrotro.SuperReport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives Main as the stand-in server loads it: plugin.yml from the build, console lines, stop and
 * a new start on the same folder.
 */
class MainTest {
	/**
	 * The folder is fresh for each test but stays the same within one test, so a second run reads
	 * the config.yml and names.yml that the first run saved.
	 */
	@TempDir
	File folder;
	/**
	 * This counter is static and never reset, so reporter names keep growing across tests (P1, P2
	 * and so on); they only need to be distinct within one test.
	 */
	private static int players;
	
	/** Empties Main's maps, as a JVM restart does. */
	@BeforeEach
	void restart() throws Exception{
		Main.reports.clear();
		Main.high_value.clear();
		Main.lastNames.clear();
		// cannotReport is private and static, hence reflection with a null target. A player's UUID
		// comes from the name alone, so Bob in one test is Bob in the next, and whatever a former
		// test left in this map would carry over.
		Field cannotReport = Main.class.getDeclaredField("cannotReport");
		cannotReport.setAccessible(true);
		((Map<?, ?>) cannotReport.get(null)).clear();
	}
	
	/** Starts a server on folder, runs the lines and stops it; returns what was printed. */
	private String run(List<String> lines) throws Exception{
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The stream flushes on every println and uses UTF-8, so the buffer holds every line when
		// it is read back. The constructor also points Bukkit at this server and reads any saved
		// names.yml.
		Server server = new Server(folder, new PrintStream(printed, true, StandardCharsets.UTF_8));
		// This reads plugin.yml from the test class path, registers each label and alias in lower
		// case with its permission defaults, and then calls onEnable.
		server.load(getClass().getClassLoader());
		for(String line : lines){
			// run returns false only for a stop line. Tasks scheduled during a line run before run
			// returns.
			assertTrue(server.run(line));
		}
		// stop calls onDisable and writes names.yml; config() and any run after restart depend on
		// these files.
		server.stop();
		return printed.toString(StandardCharsets.UTF_8);
	}
	
	private String run(String... lines) throws Exception{
		return run(Arrays.asList(lines));
	}
	
	/** Lines in which a new player joins and reports target for each reason. */
	private static List<String> reports(String target, String... reasons){
		List<String> lines = new ArrayList<>();
		for(String reason : reasons){
			// Pre-increment, so the first reporter is P1 when the counter starts at 0.
			String reporter = "P" + ++players;
			lines.add("join " + reporter);
			lines.add("as " + reporter + " sr report " + target + " " + reason);
		}
		return lines;
	}
	
	private static int count(String text, String part){
		// Quoting makes "[" literal, and limit -1 keeps trailing empty strings, so a match at the
		// very end still counts: "a\nb\n" split on "b\n" gives ["a\n", ""], length 2, count 1.
		return text.split(Pattern.quote(part), -1).length - 1;
	}
	
	private String config() throws Exception{
		return Files.readString(new File(folder, "plugins/SuperReport/config.yml").toPath());
	}
	
	@Test
	void enableLoadsSavedPlayers() throws Exception{
		File config = new File(folder, "plugins/SuperReport/config.yml");
		config.getParentFile().mkdirs();
		// The reason is stored as "NAME UUID: text", and the user is urgent with a lastname. The
		// assertions show that all of this is read at enable, with no player ever joining.
		Files.writeString(config.toPath(), "users:\n  " + UUID.randomUUID() + ":\n    reports:\n    - 'Bob "
				+ UUID.randomUUID() + ": spam in chat'\n    urgent: true\n    lastname: Carol\n");
		String out = run("sr view Carol", "sr list");
		assertTrue(out.contains("[console] [Report] This user has many similar reports, and should be investigated."));
		assertTrue(out.contains("[console] Bob: spam in chat"));
		assertEquals(1, count(out, "[console] [Report] Urgent users:\n[console] "));
	}
	
	@Test
	void helpListsOnlyPermittedSubCommandsUnderEveryLabel() throws Exception{
		// Alice is op and Bob is not. The labels differ in case because Server looks them up in
		// lower case, and Bob uses five different labels.
		String out = run("join Alice op", "join Bob", "as Alice sR", "as Bob sr", "as Bob SREPORT", "as Bob Report",
				"as Bob superR", "as Bob SuperReport");
		assertTrue(out.contains("[Alice] [Report] /sr report <player> <reason> - Report a player."));
		assertTrue(out.contains("[Alice] [Report] /sr view <player> - View reports on a player."));
		assertTrue(out.contains("[Alice] [Report] /sr list - Lists urgent reports."));
		// One report line for each of Bob's five labels, while the view and list lines stay hidden
		// from him.
		assertEquals(5, count(out, "[Bob] [Report] /sr report <player> <reason> - Report a player."));
		assertFalse(out.contains("[Bob] [Report] /sr view"));
		assertFalse(out.contains("[Bob] [Report] /sr list"));
	}
	
	@Test
	void reportOnlineAndOfflineTarget() throws Exception{
		// Alice quits before Carol reports her, so the second report must succeed against an
		// offline target.
		String out = run("join Alice", "join Bob", "as Bob sr report Alice spam in chat", "quit Alice", "join Carol",
				"as Carol sr report Alice hacking");
		assertTrue(out.contains("[Bob] [Report] You have reported Alice for spam in chat."));
		assertTrue(out.contains("[Carol] [Report] You have reported Alice for hacking."));
	}
	
	@Test
	void reportRefusals() throws Exception{
		// Bob's second report on Alice is refused even though the reason differs, and the console
		// may not report at all. The count of 1 confirms that only the first report went through.
		String out = run("join Alice", "join Bob", "as Bob sr report Alice", "as Bob sr report Nobody spam",
				"as Bob sr report Alice spam", "as Bob sr report Alice spam again", "sr report Alice spam");
		assertTrue(out.contains("[Bob] [Report] You must specify a player and a reason!"));
		assertTrue(out.contains("[Bob] [Report] That is not a valid player!"));
		assertTrue(out.contains("[Bob] [Report] You have already reported this person!"));
		assertTrue(out.contains("[console] [Report] You must be a player to report users!"));
		assertEquals(1, count(out, "You have reported"));
	}
	
	@Test
	void senderWithoutPermissionsCannotReportNorSeeHelp(){
		List<String> received = new ArrayList<>();
		// This sender refuses every permission and strips colour codes the way Server.print does.
		CommandSender sender = new CommandSender(){
			public void sendMessage(String message){
				received.add(message.replaceAll("\u00a7.", ""));
			}
			
			public boolean hasPermission(String name){
				return false;
			}
		};
		// Main is built without a server and receives a null Command. The assertions show that
		// both calls are answered before anything needs a server.
		Main main = new Main();
		// Empty arguments ask for help, which gives the header and then the refusal.
		for(String[] args : new String[][]{{"report", "Alice", "spam"}, {}}){
			assertTrue(main.onCommand(sender, null, "superreport", args));
		}
		assertEquals(List.of("[Report] You are not allowed to do that!", "[Report] SuperReport - A plugin by Alex Example!",
				"[Report] You are not allowed to use any report commands!"), received);
	}
	
	@Test
	void urgentFromTheSixthSimilarReportOnce() throws Exception{
		List<String> lines = new ArrayList<>(List.of("join Dave"));
		lines.addAll(reports("Dave", "hack", "hack", "hack", "hack", "hack"));
		lines.add("sr list");
		lines.addAll(reports("Dave", "hack", "hack"));
		lines.add("sr list");
		String out = run(lines);
		// Five similar reports leave the first list empty. After the sixth and seventh, Dave
		// appears exactly once in the second list.
		assertEquals(1, count(out, "[console] Dave\n"));
		assertTrue(out.endsWith("[console] [Report] Urgent users:\n[console] Dave\n"));
	}
	
	@Test
	void comparatorRules(){
		// Rule 1: a third reason with a common word; rule 2: three consecutive reasons share a word.
		assertTrue(ReasonComparator.compare(reasons("Spam", "bravo", "griefing", "delta", "HACKER", "foxtrot")));
		assertTrue(ReasonComparator.compare(reasons("alpha", "he flies", "flies again", "always flies", "echo", "golf")));
		// Six unrelated one-word reasons meet neither rule.
		assertFalse(ReasonComparator.compare(reasons("spam", "bravo", "hack", "delta", "echo", "foxtrot")));
	}
	
	private static ArrayList<Reason> reasons(String... texts){
		ArrayList<Reason> reasons = new ArrayList<>();
		for(String text : texts){
			// The same "NAME UUID: text" form that config.yml stores.
			reasons.add(Reason.fromString("P " + UUID.randomUUID() + ": " + text));
		}
		return reasons;
	}
	
	@Test
	void viewShowsReportsAndRefuses() throws Exception{
		// This entry is set after restart has run, so Zoe resolves by name but has no list of
		// reports.
		Main.lastNames.put(UUID.randomUUID(), "Zoe"); // known by name, with no entry
		// The lower-case "alice" still finds her, and the header shows the name as she joined.
		String out = run("join Alice", "join Bob", "as Bob sr report Alice spam", "sr view alice", "as Bob sr view Alice",
				"sr view", "sr view Nobody", "sr view Zoe");
		assertTrue(out.contains("[console] [Report] Reports for user Alice\n[console] Bob: spam\n"));
		// A single report is not enough for the investigation warning.
		assertFalse(out.contains("should be investigated"));
		assertTrue(out.contains("[Bob] [Report] You are not allowed to do that!"));
		assertTrue(out.contains("[console] [Report] You must specify a player to lookup!"));
		assertTrue(out.contains("[console] [Report] That is not a valid player!"));
		assertTrue(out.contains("[console] [Report] This user has no reports!"));
	}
	
	@Test
	void listInTheOrderTargetsBecameUrgent() throws Exception{
		List<String> lines = new ArrayList<>(List.of("join Gina", "join Hank"));
		lines.addAll(reports("Gina", "spam", "spam", "spam", "spam", "spam"));
		lines.addAll(reports("Hank", "grief", "grief", "grief", "grief", "grief", "grief"));
		lines.addAll(reports("Gina", "spam"));
		lines.add("sr list");
		lines.add("as Gina sr list");
		String out = run(lines);
		// Gina was reported first but only became urgent with her sixth report, after Hank's
		// sixth, so Hank is listed before her. Gina is not op and is refused.
		assertTrue(out.endsWith("[console] [Report] Urgent users:\n[console] Hank\n[console] Gina\n"
				+ "[Gina] [Report] You are not allowed to do that!\n"));
	}
	
	@Test
	void joinRecordsTheNameAndTellsStaff() throws Exception{
		// Both names are first tied to other UUIDs with empty report lists, so the joins must
		// record each name for the joining player's own UUID.
		for(String name : new String[]{"Alice", "Bob"}){ // names last seen on other players
			UUID other = UUID.randomUUID();
			Main.lastNames.put(other, name);
			Main.reports.put(other, new ArrayList<>());
		}
		String out = run("join Alice op", "join Bob");
		// Only the op, Alice, is told the urgent count; no line at all is printed to Bob.
		assertTrue(out.contains("[Alice] [Report] There are 0 urgent reports! Type /sr list to view them!"));
		assertFalse(out.contains("[Bob]"));
		assertTrue(config().contains("lastname: Alice"));
		assertTrue(config().contains("lastname: Bob"));
		// This empties the maps again, so the next run must find Bob by name from the saved files
		// alone.
		restart();
		assertTrue(run("sr view Bob").contains("[console] [Report] Reports for user Bob\n"));
	}
	
	@Test
	void saveAndRestore() throws Exception{
		List<String> lines = new ArrayList<>(List.of("join Eve", "quit Eve"));
		// Eve is offline when reported. "spam: in chat" checks that a reason containing ": "
		// survives saving, and the six reasons make her urgent.
		lines.addAll(reports("Eve", "spam: in chat", "spam", "spam", "x", "y", "z"));
		run(lines);
		assertTrue(config().contains("urgent: true"));
		restart();
		String out = run("join Carol", "as Carol sr report Eve hacking", "sr view Eve");
		assertTrue(out.contains("[console] [Report] This user has many similar reports, and should be investigated.\n[console] "));
		assertTrue(out.contains(": spam: in chat\n"));
		// A report made after the restart is listed after the restored ones.
		assertTrue(out.endsWith(": z\n[console] Carol: hacking\n"));
	}
}
