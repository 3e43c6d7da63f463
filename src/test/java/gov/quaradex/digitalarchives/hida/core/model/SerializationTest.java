/*
 * The test sends three entity types through Java serialization and checks one value on each copy.
 * In the entities shown, the logger field is transient and every getter calls it. A getter that
 * works on a copy therefore shows that the deserialized object was set up again, which is why the
 * test runs with the shipped Spring context.
 */
package gov.quaradex.digitalarchives.hida.core.model;

import static org.junit.Assert.assertEquals;

import gov.quaradex.digitalarchives.hida.core.model.accession.Accession;
import gov.quaradex.digitalarchives.hida.core.model.accession.ManifestDrive;
import gov.quaradex.digitalarchives.hida.core.model.accession.ManifestVolume;
import gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry;
import gov.quaradex.digitalarchives.hida.core.model.rtp.RecordsTransmittalPlan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/spring/applicationContext.xml")
public class SerializationTest {

    @SuppressWarnings("unchecked")
    private static <T> T copy(T object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        out.close();
        return (T) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }

    @Test
    public void deserializedEntitiesComeBackConfigured() throws Exception {
        // The drive's empty volume list and its new accession are serialized along with it.
        ManifestDrive drive = new ManifestDrive("SN-9", new ArrayList<ManifestVolume>(), new Accession("acc-9"));
        assertEquals("SN-9", copy(drive).getSerialNumber());

        RecordsTransmittalPlan plan = new RecordsTransmittalPlan();
        plan.setParserId("csv");
        // The plan is built empty and gets only a parser id, which is the one value checked on the
        // copy.
        assertEquals("csv", copy(plan).getParserId());

        assertEquals("Health", copy(new MetadataEntry("agency", "Health", "index.csv")).getValue());
    }
}
