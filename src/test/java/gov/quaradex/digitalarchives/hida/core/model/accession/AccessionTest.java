/*
 * The first test has no test transaction around it. It saves, reads, merges and removes an
 * accession in separate committed transactions, using a TransactionTemplate built on the autowired
 * manager. The other database tests are @Transactional and are rolled back. accession(id) builds a
 * full accession down to one manifest file, and assertWhole checks every value back after the
 * database or a JSON round trip. Further tests cover refusing a stored accession number that is
 * not a URI, finding, merging and removing manifest entries on their own, and constructor argument
 * checks.
 */
package gov.quaradex.digitalarchives.hida.core.model.accession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.quaradex.digitalarchives.hida.core.exception.HidaIdSyntaxException;
import gov.quaradex.digitalarchives.hida.core.model.Event;
import gov.quaradex.digitalarchives.hida.core.model.Event.EventType;
import gov.quaradex.digitalarchives.hida.core.model.record.Agent;
import gov.quaradex.digitalarchives.hida.core.model.record.ProducerInfo;

import java.net.URI;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.fasterxml.jackson.databind.ObjectMapper;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/spring/applicationContext.xml")
public class AccessionTest {

    /**
     * The receive date and the expected dates below are derived from this fixed instant, with the
     * receive date one second (1000 ms) later.
     */
    private static final Date CREATED = new Date(1400000000000L);

    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * An accession with every field set and a manifest of one drive, volume, directory and file.
     */
    private static Accession accession(String id) throws Exception {
        Accession accession = new Accession(id);
        accession.setCreator(new Agent("Department of Health"));
        accession.setPreserver(new Agent("State Archives"));
        accession.setProducerInfo(new ProducerInfo("Health", "Records", "Branch 2"));
        // assertWhole rebuilds the expected number and path from getPrimaryId, so the id given
        // here must come back as the primary id. For "acc-1" that is urn:hida:acc-1 and
        // /ingest/acc-1.
        accession.setAccessionNumber(new URI("urn:hida:" + id));
        accession.setAccessionCreationDate(CREATED);
        accession.setAccessionReceiveDate(new Date(CREATED.getTime() + 1000));
        accession.setMachineInfo(Collections.singletonMap("os", "linux"));
        accession.setTransfererName("J. Doe");
        accession.setTransferMethod("courier");
        accession.setRtpId("rtp-7");
        accession.setAccessionPath(Paths.get("/ingest", id));
        accession.addEvent(new Event(id + "-event", EventType.VIRUS_CHECK, CREATED, "clean"));

        // Each manifest level needs its parent in its constructor, so each list is created empty,
        // handed to the parent, and filled after the child exists. This relies on the list being
        // kept as given, as ManifestVolume does.
        List<ManifestVolume> volumes = new ArrayList<ManifestVolume>();
        ManifestDrive drive = new ManifestDrive("SN-1", volumes, accession);
        List<ManifestDirectory> directories = new ArrayList<ManifestDirectory>();
        ManifestVolume volume = new ManifestVolume("VOL1", directories, drive);
        volumes.add(volume);
        List<ManifestFile> files = new ArrayList<ManifestFile>();
        ManifestDirectory directory = new ManifestDirectory(Paths.get("/data"), files, volume);
        directories.add(directory);
        files.add(new ManifestFile("report.pdf", CREATED, 2048, directory));
        accession.setManifest(Collections.singletonList(drive));
        return accession;
    }

    /**
     * Checks every value that {@link #accession(String)} sets, down to the manifest's file.
     */
    private static void assertWhole(Accession accession) throws Exception {
        assertEquals("Department of Health", accession.getCreator().getName());
        assertEquals("State Archives", accession.getPreserver().getName());
        assertEquals("Branch 2", accession.getProducerInfo().getBranch());
        assertEquals(new URI("urn:hida:" + accession.getPrimaryId()), accession.getAccessionNumber());
        assertEquals(CREATED.getTime(), accession.getAccessionCreationDate().getTime());
        assertEquals(CREATED.getTime() + 1000, accession.getAccessionReceiveDate().getTime());
        assertEquals(Collections.singletonMap("os", "linux"), accession.getMachineInfo());
        assertEquals("J. Doe", accession.getTransfererName());
        assertEquals("courier", accession.getTransferMethod());
        assertEquals("rtp-7", accession.getRtpId());
        assertEquals(Paths.get("/ingest", accession.getPrimaryId()), accession.getAccessionPath());
        // Only one event was added, so the first one is the one checked.
        Event event = accession.getEvents().iterator().next();
        assertEquals(EventType.VIRUS_CHECK, event.getType());
        assertEquals(CREATED.getTime(), event.getEventDate().getTime());

        ManifestDrive drive = accession.getManifest().get(0);
        assertEquals("SN-1", drive.getSerialNumber());
        ManifestVolume volume = drive.getVolumes().get(0);
        assertEquals("VOL1", volume.getName());
        ManifestDirectory directory = volume.getDirectories().get(0);
        assertEquals(Paths.get("/data"), directory.getPath());
        ManifestFile file = directory.getFiles().get(0);
        assertEquals("report.pdf", file.getName());
        assertEquals(2048, file.getSize());
        assertEquals(CREATED.getTime(), file.getCreatedDate().getTime());
    }

    /**
     * Each call runs in its own transaction, which commits when the callback returns.
     */
    private <T> T inTransaction(TransactionCallback<T> callback) {
        return new TransactionTemplate(transactionManager).execute(callback);
    }

    @Test
    public void accessionIsSavedReadBackWholeMergedAndRemoved() throws Exception {
        // Counting first lets the test hold when other accessions already exist.
        final long before = Accession.countAccessions();
        final Accession accession = accession("acc-1");
        inTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction(TransactionStatus status) {
                accession.persist();
                return null;
            }
        });

        // The returned instance is used after this transaction has ended, and is detached by then.
        final Accession found = inTransaction(new TransactionCallback<Accession>() {
            public Accession doInTransaction(TransactionStatus status) {
                Accession found = Accession.findAccession("acc-1");
                try {
                    assertWhole(found);
                } catch (Exception e) {
                    // doInTransaction cannot throw checked exceptions, so assertWhole's Exception
                    // is wrapped here.
                    throw new AssertionError(e);
                }
                assertEquals(before + 1, Accession.countAccessions());
                assertTrue(Accession.findAllAccessions().contains(found));
                // The page starts at the old count and has a length of 1. With before = 5, for
                // example, it holds the sixth accession, which must be the one just saved.
                assertSame(found, Accession.findAccessionEntries((int) before, 1).get(0));
                return found;
            }
        });

        // This change is made outside any transaction and reaches the database only through the
        // merge below.
        found.setTransfererName("R. Roe");
        inTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction(TransactionStatus status) {
                found.merge();
                return null;
            }
        });
        inTransaction(new TransactionCallback<Void>() {
            public Void doInTransaction(TransactionStatus status) {
                Accession merged = Accession.findAccession("acc-1");
                assertEquals("R. Roe", merged.getTransfererName());
                merged.remove();
                return null;
            }
        });
        assertNull(Accession.findAccession("acc-1"));
        assertEquals(before, Accession.countAccessions());
        // The file table is expected to be empty, so removing the accession must remove its
        // manifest files too, and no committed files may be left from elsewhere.
        assertEquals(0, ManifestFile.countManifestFiles());
    }

    @Test
    @Transactional
    public void newAccessionHasNoMachineInfoAndStoredNumberThatIsNoUriIsRefused() throws Exception {
        // A fresh accession gives an empty map, not null.
        assertTrue(new Accession("acc-2").getMachineInfo().isEmpty());

        Accession accession = accession("acc-2");
        accession.persist();
        // Flushing first makes sure the row exists for the bulk update.
        accession.flush();
        // The bulk JPQL update skips the entity's setters and writes a string that is not a URI
        // straight into the stored number.
        Accession.entityManager()
                .createQuery("UPDATE Accession o SET o.accessionNumber = :number WHERE o.primaryId = :id")
                .setParameter("number", "not a uri").setParameter("id", "acc-2").executeUpdate();
        // Clearing makes the find read the changed row instead of the cached instance, which still
        // holds a valid URI.
        accession.clear();
        try {
            // The refusal comes when the stored number is read back, as HidaIdSyntaxException. The
            // test's rollback then undoes the update.
            Accession.findAccession("acc-2").getAccessionNumber();
            fail("a number that is no URI was read");
        } catch (HidaIdSyntaxException expected) {
            // refused
        }
    }

    @Test
    @Transactional
    public void manifestEntriesAreFoundMergedAndRemovedOnTheirOwn() throws Exception {
        long drives = ManifestDrive.countManifestDrives();
        long directories = ManifestDirectory.countManifestDirectories();
        long files = ManifestFile.countManifestFiles();
        // Only the drive is persisted. The test later expects accession acc-3 to exist, so saving
        // the drive must save its accession as well.
        ManifestDrive drive = accession("acc-3").getManifest().get(0);
        drive.persist();
        drive.flush();
        drive.clear();

        ManifestDrive foundDrive = ManifestDrive.findManifestDrive(drive.getPrimaryId());
        ManifestDirectory directory = foundDrive.getVolumes().get(0).getDirectories().get(0);
        ManifestFile file = directory.getFiles().get(0);
        // The same persistence context is still open, so a finder must return the very instance
        // already reached through the drive.
        assertSame(directory, ManifestDirectory.findManifestDirectory(directory.getPrimaryId()));
        assertSame(file, ManifestFile.findManifestFile(file.getPrimaryId()));
        assertEquals(drives + 1, ManifestDrive.countManifestDrives());
        assertEquals(directories + 1, ManifestDirectory.countManifestDirectories());
        assertEquals(files + 1, ManifestFile.countManifestFiles());
        assertTrue(ManifestDrive.findAllManifestDrives().contains(foundDrive));
        assertTrue(ManifestDirectory.findAllManifestDirectories().contains(directory));
        assertTrue(ManifestFile.findAllManifestFiles().contains(file));
        // The page starts at the old count and has a length of 1, so it must hold the new drive;
        // the same holds for the directory and file pages below.
        assertSame(foundDrive, ManifestDrive.findManifestDriveEntries((int) drives, 1).get(0));
        assertSame(directory, ManifestDirectory.findManifestDirectoryEntries((int) directories, 1).get(0));
        assertSame(file, ManifestFile.findManifestFileEntries((int) files, 1).get(0));

        // After clearing, the merges work on detached instances, and each must keep its primary
        // id.
        file.clear();
        assertEquals(file.getPrimaryId(), file.merge().getPrimaryId());
        assertEquals(directory.getPrimaryId(), directory.merge().getPrimaryId());
        assertEquals(foundDrive.getPrimaryId(), foundDrive.merge().getPrimaryId());

        ManifestFile.findManifestFile(file.getPrimaryId()).remove();
        // Flushing sends the delete to the database before the find and count check it.
        file.flush();
        assertNull(ManifestFile.findManifestFile(file.getPrimaryId()));
        assertEquals(files, ManifestFile.countManifestFiles());

        // Removing an entry leaves the entries above it in place.
        assertEquals(directories + 1, ManifestDirectory.countManifestDirectories());
        // The directory is removed after its only file is gone, and the drive after that.
        directory.remove();
        directory.flush();
        assertEquals(directories, ManifestDirectory.countManifestDirectories());
        assertEquals(drives + 1, ManifestDrive.countManifestDrives());
        foundDrive.remove();
        foundDrive.flush();
        assertEquals(drives, ManifestDrive.countManifestDrives());
        // The accession must remain after its drive is removed.
        assertNotNull(Accession.findAccession("acc-3"));
    }

    @Test
    public void negativeSizeAndEmptyNameAreRefused() {
        // The constructor checks fail before the directory is used, so an empty, unsaved directory
        // is enough.
        ManifestDirectory directory = new ManifestDirectory();
        try {
            // A size of -1 must be refused with IllegalArgumentException, the type Spring's Assert
            // throws.
            new ManifestFile("report.pdf", CREATED, -1, directory);
            fail("a negative size was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        try {
            new ManifestFile("", CREATED, 1, directory);
            fail("an empty name was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void accessionWrittenAsJsonReadsBackWithItsValuesAndIdentities() throws Exception {
        // A plain ObjectMapper is used, with no Spring configuration.
        ObjectMapper mapper = new ObjectMapper();
        // The JSON round trip has to bring back every value that assertWhole checks.
        Accession read = mapper.readValue(mapper.writeValueAsString(accession("acc-4")), Accession.class);

        assertWhole(read);
        ManifestDrive drive = read.getManifest().get(0);
        ManifestVolume volume = drive.getVolumes().get(0);
        ManifestDirectory directory = volume.getDirectories().get(0);
        // The back-references must resolve to the same objects read earlier, not to copies.
        // ManifestVolume, for one, has its JSON identity set with the "@id" property.
        assertSame(read, drive.getAccession());
        assertSame(drive, volume.getManifestDrive());
        assertSame(volume, directory.getVolume());
        assertSame(directory, directory.getFiles().get(0).getDirectory());
    }
}
