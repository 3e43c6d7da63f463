/*
 * The static entity finders here are recorded rather than run. Each call is followed by
 * expectReturn, which sets its answer, and after playback the same calls return those answers,
 * with no database.
 */
package gov.quaradex.digitalarchives.hida.core.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import gov.quaradex.digitalarchives.hida.core.model.digitalobject.FileObject;
import gov.quaradex.digitalarchives.hida.core.model.record.MetadataEntry;

import org.junit.Test;
import org.springframework.mock.staticmock.AnnotationDrivenStaticEntityMockingControl;
import org.springframework.mock.staticmock.MockStaticEntityMethods;

/**
 * No context and no database: the static finders answer what was recorded.
 */
@MockStaticEntityMethods
public class MockStaticEntityMethodsTest {

    @Test
    public void recordedFindersAnswerOnPlayback() {
        MetadataEntry entry = new MetadataEntry("agency", "Health", "index.csv");
        FileObject.countFileObjects();
        AnnotationDrivenStaticEntityMockingControl.expectReturn(42L);
        // The 7L argument is part of the recorded call, so playback is asked with the same 7L.
        MetadataEntry.findMetadataEntry(7L);
        AnnotationDrivenStaticEntityMockingControl.expectReturn(entry);
        AnnotationDrivenStaticEntityMockingControl.playback();

        // Playback order follows recording order: the count first, then the find.
        assertEquals(42L, FileObject.countFileObjects());
        assertSame(entry, MetadataEntry.findMetadataEntry(7L));
    }
}
