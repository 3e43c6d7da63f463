/*
 * Integration tests for saving a file object with all its parts, run against the Spring
 * application context. Each test saves it, reads every part back and looks it up through the
 * finders of its own class and of both parent classes. It then replaces a property, merges and
 * removes, and also checks the guards on null and empty input. saveFileObject builds and persists
 * the fixture that three of the tests start from, and clears the context so later finders load
 * from the database. The class-level @Transactional makes Spring roll each test back by default,
 * so every test can save the fixed id "file-1" again.
 */
package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.quaradex.digitalarchives.hida.core.model.DigitalSignature;
import gov.quaradex.digitalarchives.hida.core.model.Event;
import gov.quaradex.digitalarchives.hida.core.model.Event.EventType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/spring/applicationContext.xml")
@Transactional
public class DigitalObjectTest {

    /**
     * The fixture's signature is built from these bytes and this key, and the signature test
     * compares the stored copy and the constructed copy against the same arrays.
     */
    private static final byte[] SIGNATURE = { 1, 2, 3 };

    private static final byte[] KEY = { 4, 5 };

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the fixed file
     * name scan.pdf never clashes between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Links the property to the given object. The property test passes null to get a property that
     * belongs to no file object.
     */
    private static Property property(String name, String value, DigitalObject digitalObject) {
        Property property = new Property();
        property.setName(name);
        property.setValue(value);
        property.setDigitalObject(digitalObject);
        return property;
    }

    /**
     * Returns the instance it persisted, which the final clear has detached. Callers use it only
     * for its parts and ids.
     */
    private DefaultFileObject saveFileObject() throws Exception {
        Path file = folder.newFile("scan.pdf").toPath();
        // Writes 1234 zero bytes so that the first test can expect a stored size of 1234.
        Files.write(file, new byte[1234]);
        DefaultFileObject fileObject = new DefaultFileObject();
        fileObject.setPrimaryId("file-1");
        fileObject.setFilePath(file);
        fileObject.setHash(new byte[] { 9, 8, 7 }, "SHA-256");
        fileObject.setDigitalSignature(new DigitalSignature("archivist", "RSA", SIGNATURE, KEY));
        fileObject.setFormatInformation(new FormatRegistryEntry("fmt/18", "PRONOM", "PDF", "1.4"));
        fileObject.addSignificantProperty(property("pages", "3", fileObject));
        fileObject.addStorageInformation(new StorageEntry("vault/a", fileObject));
        fileObject.addEvent(new Event("ingest-1", EventType.INGESTION, new Date(), "ingested"));
        // None of the signature, format entry, property, storage entry or event is persisted on
        // its own. The read-back below therefore expects persist to save them with the object.
        // Flush writes the rows and clear empties the context.
        fileObject.persist();
        fileObject.flush();
        fileObject.clear();
        return fileObject;
    }

    @Test
    public void fileObjectIsSavedFoundThroughEveryFinderMergedAndRemoved() throws Exception {
        // Counted before saving, so every count below can be checked as exactly one more.
        long before = DigitalObject.countDigitalObjects();
        saveFileObject();

        DefaultFileObject found = DefaultFileObject.findDefaultFileObject("file-1");
        assertEquals(1234L, found.getSize());
        assertEquals("SHA-256", found.getHash().getAlgorithm());
        assertArrayEquals(new byte[] { 9, 8, 7 }, found.getHash().getValue());
        assertEquals("archivist", found.getDigitalSignature().getSigner());
        assertEquals("PDF", found.getFormatInformation().getFormatName());
        assertEquals("3", found.getSignificantProperties().get(0).getValue());
        assertEquals("vault/a", found.getStorageInformation().get(0).getLocation());
        assertEquals("ingested", found.getEvents().iterator().next().getEventDetail());

        // Within one persistence context a lookup of the same id yields the same instance.
        // assertSame therefore shows that the parent-class finders reach the very row found above.
        assertSame(found, FileObject.findFileObject("file-1"));
        assertSame(found, DigitalObject.findDigitalObject("file-1"));
        assertEquals(before + 1, DefaultFileObject.countDefaultFileObjects());
        assertEquals(before + 1, FileObject.countFileObjects());
        assertEquals(before + 1, DigitalObject.countDigitalObjects());
        assertTrue(DefaultFileObject.findAllDefaultFileObjects().contains(found));
        assertTrue(FileObject.findAllFileObjects().contains(found));
        assertTrue(DigitalObject.findAllDigitalObjects().contains(found));
        // Paging from offset before with size one expects the new object to be the single row
        // after all those counted earlier.
        assertSame(found, DefaultFileObject.findDefaultFileObjectEntries((int) before, 1).get(0));
        assertSame(found, FileObject.findFileObjectEntries((int) before, 1).get(0));
        assertSame(found, DigitalObject.findDigitalObjectEntries((int) before, 1).get(0));

        // A second property with the same name "pages" replaces the old value instead of adding an
        // entry, as the size of one shows.
        found.addSignificantProperty(property("pages", "4", found));
        List<Property> properties = found.getSignificantProperties();
        assertEquals(1, properties.size());
        assertEquals("4", properties.get(0).getValue());

        // Flushing and clearing first means the reload proves the replacement was written to the
        // database, not just held in memory.
        found.flush();
        found.clear();
        found = DefaultFileObject.findDefaultFileObject("file-1");
        properties = found.getSignificantProperties();
        assertEquals(1, properties.size());
        assertEquals("pages", properties.get(0).getName());
        assertEquals("4", properties.get(0).getValue());
        // Clearing detaches found, so the setter changes only the object in memory until merge
        // copies the change into the context.
        found.clear();
        found.setRepresentationId("representation-1");
        found.merge();
        found.clear();
        assertEquals("representation-1", FileObject.findFileObject("file-1").getRepresentationId());

        // Removing through the FileObject finder must delete the row the DefaultFileObject finder
        // sees and bring the shared count back to its starting value.
        FileObject.findFileObject("file-1").remove();
        assertNull(DefaultFileObject.findDefaultFileObject("file-1"));
        assertEquals(before, DigitalObject.countDigitalObjects());
        // The format registry entry may be shared, so it stays.
        assertNotNull(FormatRegistryEntry.findFormatRegistryEntry("fmt/18"));
    }

    @Test
    public void nullPropertyIsRefusedAndEmptyIdFindsNothing() {
        // An empty id returns null rather than throwing.
        assertNull(DefaultFileObject.findDefaultFileObject(""));
        try {
            new DefaultFileObject().addSignificantProperty(null);
            fail("a null property was added");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void signatureAndFormatHaveTheirOwnFindersAndTheSignatureCopies() throws Exception {
        long signatures = DigitalSignature.countDigitalSignatures();
        long formats = FormatRegistryEntry.countFormatRegistryEntries();
        // The returned object is detached, but its signature already holds the primary id assigned
        // when it was persisted.
        DigitalSignature signature = saveFileObject().getDigitalSignature();

        DigitalSignature found = DigitalSignature.findDigitalSignature(signature.getPrimaryId());
        assertArrayEquals(SIGNATURE, found.getSignatureBytes());
        assertArrayEquals(KEY, found.getPublicKey());
        assertEquals(signatures + 1, DigitalSignature.countDigitalSignatures());
        assertTrue(DigitalSignature.findAllDigitalSignatures().contains(found));
        assertSame(found, DigitalSignature.findDigitalSignatureEntries((int) signatures, 1).get(0));

        FormatRegistryEntry format = FormatRegistryEntry.findFormatRegistryEntry("fmt/18");
        assertEquals("1.4", format.getFormatVersion());
        assertEquals(formats + 1, FormatRegistryEntry.countFormatRegistryEntries());
        assertTrue(FormatRegistryEntry.findAllFormatRegistryEntries().contains(format));
        assertSame(format, FormatRegistryEntry.findFormatRegistryEntryEntries((int) formats, 1).get(0));

        // The copy constructor takes over the signer and the bytes but leaves the primary id null.
        DigitalSignature copy = new DigitalSignature(found);
        assertNull(copy.getPrimaryId());
        assertEquals("archivist", copy.getSigner());
        assertArrayEquals(SIGNATURE, copy.getSignatureBytes());
    }

    @Test
    public void nullSignerAndEmptyFormatNameAreRefused() {
        try {
            new DigitalSignature(null, "RSA", SIGNATURE, KEY);
            fail("a null signer was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        try {
            new FormatRegistryEntry("fmt/1", "PRONOM", "", "1");
            fail("an empty format name was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    public void propertyIsSavedFoundMergedAndRemovedOnItsOwn() throws Exception {
        long before = Property.countProperties();
        // With no file object, this property is saved, merged and removed purely on its own.
        Property property = property("colour", "grey", null);
        property.persist();
        property.flush();
        property.clear();

        Property found = Property.findProperty(property.getPrimaryId());
        assertEquals("grey", found.getValue());
        assertEquals(before + 1, Property.countProperties());
        assertTrue(Property.findAllProperties().contains(found));
        assertSame(found, Property.findPropertyEntries((int) before, 1).get(0));

        found.clear();
        found.setValue("blue");
        found.merge();
        found.clear();
        assertEquals("blue", Property.findProperty(property.getPrimaryId()).getValue());

        Property.findProperty(property.getPrimaryId()).remove();
        assertNull(Property.findProperty(property.getPrimaryId()));
        assertEquals(before, Property.countProperties());

        // Removing a property of a file object leaves the file object in place.
        saveFileObject();
        // Takes the id of the fixture's one property. From here on, property serves only as a
        // handle for clear and flush.
        Long pages = DefaultFileObject.findDefaultFileObject("file-1").getSignificantProperties().get(0).getPrimaryId();
        property.clear();
        Property.findProperty(pages).remove();
        property.flush();
        property.clear();
        assertNotNull(DefaultFileObject.findDefaultFileObject("file-1"));
        // The count is back at before because each half of this test added exactly one property
        // and removed it again.
        assertEquals(before, Property.countProperties());
    }
}
