/*
 * JUnit tests that run the revision programs on an in-memory database read from stubs/sample.txt
 * and check the results by printing objects and connections with MQL. Before each test a fresh
 * Context is built; tests that need another setup call load again or build a Context from the
 * sample plus extra records.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dassault_systemes.i3dx.lwc.LWCServices;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.CreateParameters;
import matrix.db.JPO;

import org.junit.Before;
import org.junit.Test;

// The jobs run as the server runs them, through JPO.invoke on the sample data.
public class ENOVersioningJobsTest {

	/**
	 * The newlines on both sides keep each record on its own line when strings are joined, e.g.
	 * "id=P2" + PROMOTED + "id=D2" gives an id line, its history line, then the next id line.
	 */
	private static final String PROMOTED = "\nhistory=promote - user: creator state: Released\n";

	private String sample;
	private Context context;

	@Before
	public void load() throws Exception {
		sample = Files.readString(Path.of("stubs/sample.txt"));
		context = new Context(sample);
	}

	private Object run(String program, String method, String... args) throws Exception {
		return JPO.invoke(context, program, new String[0], method, args);
	}

	private String print(String kind, String id, String select) throws Exception {
		return MqlUtil.mqlCommand(context, "print " + kind + " $1 select $2 dump", id, select);
	}

	private CreateParameters create(String policy, String vault) throws Exception {
		// Map.of rejects null values, so the vault is put into a mutable copy only when one is
		// given.
		Map<String, String> values = new HashMap<>(Map.of("type", "VPMReference", "name", "prd3", "policy", policy, "majororder", "1", "minororder", "2"));
		if (null != vault) values.put("vault", vault);
		return (CreateParameters) run("ENOVersioningComputeRevision", "mxMain", JPO.packArgs(new CreateParameters(values)));
	}

	@Test
	public void revisionAtCreationComesFromThePolicyOrders() throws Exception {
		// MajorOnly has no minorsequence, so major order 1 gives B with no delimiter.
		assertEquals("revision=B.3 keeprevision=true vault=vplm", create("VPLM_SMB", "vplm").toString());
		context = new Context(sample + "policy name=MajorOnly majorsequence=A,B,C\n");
		assertEquals("B", create("MajorOnly", "vplm").getRevision());
	}

	@Test
	public void emptyVaultAtCreationComesFromTheKweTypes() throws Exception {
		assertEquals("vplm,VPMReference", create("VPLM_SMB", null).getVault());
	}

	@Test
	public void revisionAtCreationIsLeftAloneOnImportOrWhenDisabled() throws Exception {
		// Each of three settings must leave the revision unset on its own: the IMPORT command RPE,
		// the IMPORT authoring mode and the NLV_DISABLE_PRECREATE transaction flag. load() is
		// called between cases so that no setting carries over.
		PropertyUtil.setGlobalRPEValue(context, "IPMLCommandName", "IMPORT");
		assertNull(create("VPLM_SMB", "vplm").getRevision());
		load();
		context.authoringMode = LWCServices.AuthoringMode.IMPORT;
		assertNull(create("VPLM_SMB", "vplm").getRevision());
		load();
		context.getTransactionParams().getData().put("NLV_DISABLE_PRECREATE", "true");
		assertNull(create("VPLM_SMB", "vplm").getRevision());
	}

	@Test
	public void promoteToReleasedKeepsTheMajorCodeAlone() throws Exception {
		assertEquals(0, run("ENOVersioningComputeRevision", "forceRevisionNumberAtPromote", "id=P2" + PROMOTED));
		assertEquals("prd1 A", print("bus", "P2", "name") + " " + print("bus", "P2", "revision"));
	}

	@Test
	public void promoteChangesNothingOnAClashOutOfReleasedOrWithoutPromote() throws Exception {
		// A clash on Q2 gives 1, while a state other than Released on P3 and a modify history with
		// no promote on P2 give 0; none of the three revisions change.
		assertEquals(1, run("ENOVersioningComputeRevision", "forceRevisionNumberAtPromote", "id=Q2" + PROMOTED));
		assertEquals(0, run("ENOVersioningComputeRevision", "forceRevisionNumberAtPromote", "id=P3" + PROMOTED));
		assertEquals(0, run("ENOVersioningComputeRevision", "forceRevisionNumberAtPromote", "id=P2\nhistory=modify - user: creator"));
		assertEquals("A.1 A.3 A.2", print("bus", "Q2", "revision") + " " + print("bus", "P3", "revision") + " " + print("bus", "P2", "revision"));
	}

	@Test
	public void replaceOnReleaseRoutesInstancesAndDocumentsToTheNewestReleased() throws Exception {
		assertEquals(0, run("ENOVersioningActionOnRelease", "replaceOnReleaseTransaction", "id=P2" + PROMOTED + "id=D2" + PROMOTED + "id=Q2" + PROMOTED));
		assertEquals("P2 D2", print("connection", "C1", "to.physicalid") + " " + print("connection", "C2", "to.physicalid"));
	}

	@Test
	public void configurationRevisionRoutesReleasedParentInstances() throws Exception {
		assertEquals(0, run("ENOVersioningConfigurationRevision", "mxMain", "id=R1" + PROMOTED));
		assertEquals("P2", print("connection", "C1", "to.physicalid"));
	}

	@Test
	public void checkAndRepairRevisionCode() throws Exception {
		// With no argument the repair program gives null. Given P3, it returns the code it sets,
		// A.3. Given P3 and a code, it sets that code.
		assertNull(run("ENOVersioningRevisionCheckAndRepairRevisionCode", "mxMain"));
		assertEquals("A.3", run("ENOVersioningRevisionCheckAndRepairRevisionCode", "mxMain", "P3"));
		assertEquals("prd1 A.3", print("bus", "P3", "name") + " " + print("bus", "P3", "revision"));
		run("ENOVersioningRevisionCheckAndRepairRevisionCode", "mxMain", "P3", "B.1");
		assertEquals("prd1 B.1", print("bus", "P3", "name") + " " + print("bus", "P3", "revision"));
	}
}
