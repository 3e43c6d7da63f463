/*
 * Integration tests for a digital record and its parts. A record with creator, preserver,
 * producer, retention data, a language, a rights statement and metadata entries is saved, read
 * back whole, merged and removed. Producer info, language, retention info and rights basis are
 * also saved, paged and removed on their own. Other tests check that null, empty or reversed input
 * is refused. The class carries no @Transactional, so only the two methods that declare it run
 * inside a test transaction.
 */
package gov.quaradex.digitalarchives.hida.core.model.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/spring/applicationContext.xml")
public class RecordTest {

    /**
     * The fixed start of the rights period, earlier than END. The backwards test swaps the two to
     * build an invalid range.
     */
    private static final Date START = new Date(1200000000000L);

    private static final Date END = new Date(1500000000000L);

    @Test
    @Transactional
    public void recordIsSavedReadBackWholeMergedAndRemoved() {
        long before = DigitalRecord.countDigitalRecords();
        DigitalRecord record = new DigitalRecord();
        record.setPrimaryId("record-1");
        record.setTitle("Minutes");
        record.setCreator(new Agent("Board of Health"));
        record.setPreserver(new Agent("State Archives"));
        record.setProducerInfo(new ProducerInfo("Health", "Records", "Branch 1"));
        record.setRetentionInfo(new RetentionInfo("GRS-1", "12", "Minutes"));
        record.addLanguage(new RecordLanguage("haw", record));
        record.addRightsStatement(new RightsStatement(new RightsBasis(START, END, "public"), record));
        // Both entries share the name "subject" and the file, and the assertions expect only the
        // later value "board" to be kept.
        record.addMetadataEntry(new MetadataEntry("subject", "meetings", "minutes.pdf"));
        record.addMetadataEntry(new MetadataEntry("subject", "board", "minutes.pdf"));
        record.persist();
        record.flush();
        record.clear();

        DigitalRecord found = DigitalRecord.findDigitalRecord("record-1");
        assertEquals("Minutes", found.getTitle());
        assertEquals("Board of Health", found.getCreator().getName());
        assertEquals("State Archives", found.getPreserver().getName());
        assertEquals("Branch 1", found.getProducerInfo().getBranch());
        assertEquals("GRS-1", found.getRetentionInfo().getRecordSchedule());
        assertEquals("haw", found.getLanguages().get(0).getLanguage());
        RightsBasis basis = found.getRightsStatements().get(0).getRightsBasis();
        assertEquals("public", basis.getNote());
        // Compared as milliseconds, so only the instant matters and not which Date type comes
        // back.
        assertEquals(END.getTime(), basis.getEndDate().getTime());
        List<MetadataEntry> entries = found.getMetadataEntries();
        assertEquals(1, entries.size());
        assertEquals("board", entries.get(0).getValue());
        assertEquals(before + 1, DigitalRecord.countDigitalRecords());
        assertTrue(DigitalRecord.findAllDigitalRecords().contains(found));
        assertSame(found, DigitalRecord.findDigitalRecordEntries((int) before, 1).get(0));

        // Clearing detaches found, so the new title reaches the database only through merge, and
        // the reload after the next clear proves it.
        found.clear();
        found.setTitle("Agenda");
        found.merge();
        found.clear();
        DigitalRecord merged = DigitalRecord.findDigitalRecord("record-1");
        assertEquals("Agenda", merged.getTitle());

        // Flush sends the delete before the finder and the count run.
        merged.remove();
        merged.flush();
        assertNull(DigitalRecord.findDigitalRecord("record-1"));
        assertEquals(before, DigitalRecord.countDigitalRecords());
    }

    /**
     * Needs no transaction, since the refusal comes before any database work.
     */
    @Test(expected = IllegalArgumentException.class)
    public void nullMetadataEntryIsRefused() {
        new DigitalRecord().addMetadataEntry(null);
    }

    /**
     * No transaction surrounds the calls, so each one runs in the transaction its own advice starts.
     */
    @Test
    public void metadataEntryIsSavedFoundMergedAndRemovedThroughItsTransactionAdvice() {
        // Counted in its own transaction, before the entry exists.
        long before = MetadataEntry.countMetadataEntries();
        MetadataEntry entry = new MetadataEntry("creator", "Board of Health", "minutes.pdf");
        // persist completes in its own transaction, so the finder below works in a fresh context
        // and returns a different instance.
        entry.persist();

        MetadataEntry found = MetadataEntry.findMetadataEntry(entry.getPrimaryId());
        assertEquals("Board of Health", found.getValue());
        assertEquals(before + 1, MetadataEntry.countMetadataEntries());
        // Because every call has its own context, instances differ. The list is therefore searched
        // by its text and the page compared by primary id, not by identity.
        assertTrue(MetadataEntry.findAllMetadataEntries().toString().contains("Board of Health"));
        assertEquals(found.getPrimaryId(), MetadataEntry.findMetadataEntryEntries((int) before, 1).get(0).getPrimaryId());

        MetadataEntry merged = found.merge();
        // The entry was not changed, so merging leaves its version at 0.
        assertEquals(Integer.valueOf(0), merged.getVersion());
        merged.flush();
        merged.clear();

        // merged comes from an earlier transaction, and the test expects remove to delete the row
        // anyway.
        merged.remove();
        assertNull(MetadataEntry.findMetadataEntry(entry.getPrimaryId()));
        assertEquals(before, MetadataEntry.countMetadataEntries());
    }

    @Test
    public void emptyNameOrValueIsRefused() {
        try {
            new MetadataEntry("", "value", "file");
            fail("an empty name was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
        try {
            new MetadataEntry("name", "", "file");
            fail("an empty value was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }
    }

    @Test
    @Transactional
    public void recordPartsAreSavedFoundMergedAndRemovedOnTheirOwn() {
        long producers = ProducerInfo.countProducerInfoes();
        ProducerInfo producer = new ProducerInfo("Health", "Records", "Branch 3");
        producer.persist();
        producer.flush();
        producer.clear();
        assertEquals("Branch 3", ProducerInfo.findProducerInfo(producer.getPrimaryId()).getBranch());
        assertEquals(producers + 1, ProducerInfo.countProducerInfoes());
        assertTrue(ProducerInfo.findAllProducerInfoes().contains(ProducerInfo.findProducerInfo(producer.getPrimaryId())));
        // A page of up to five rows starting at the old count is expected to hold exactly one, the
        // new producer.
        assertEquals(1, ProducerInfo.findProducerInfoEntries((int) producers, 5).size());
        producer.clear();
        // producer is detached after clear, so merge returns a managed copy, and remove acts on
        // that copy.
        producer.merge().remove();
        assertEquals(producers, ProducerInfo.countProducerInfoes());

        // The record is never persisted directly. The language refers to it, and the finders below
        // expect record-2 to exist once the language is saved.
        DigitalRecord record = new DigitalRecord();
        record.setPrimaryId("record-2");
        long languages = RecordLanguage.countRecordLanguages();
        RecordLanguage language = new RecordLanguage("eng", record);
        language.persist();
        language.flush();
        language.clear();
        assertEquals("record-2", RecordLanguage.findRecordLanguage(language.getPrimaryId()).getDigitalRecord().getPrimaryId());
        assertEquals(languages + 1, RecordLanguage.countRecordLanguages());
        assertTrue(RecordLanguage.findAllRecordLanguages().contains(RecordLanguage.findRecordLanguage(language.getPrimaryId())));
        assertEquals(1, RecordLanguage.findRecordLanguageEntries((int) languages, 5).size());
        language.clear();
        language.merge().remove();
        assertEquals(languages, RecordLanguage.countRecordLanguages());
        // Removing a language must leave its record in place.
        assertNotNull(DigitalRecord.findDigitalRecord("record-2"));

        // Retention info and rights basis go through the same save, count, page and remove steps
        // as producer info.
        long retentions = RetentionInfo.countRetentionInfoes();
        RetentionInfo retention = new RetentionInfo("GRS-2", "7", "Ledgers");
        retention.persist();
        retention.flush();
        retention.clear();
        assertEquals("Ledgers", RetentionInfo.findRetentionInfo(retention.getPrimaryId()).getSeriesName());
        assertEquals(retentions + 1, RetentionInfo.countRetentionInfoes());
        assertTrue(RetentionInfo.findAllRetentionInfoes().contains(RetentionInfo.findRetentionInfo(retention.getPrimaryId())));
        assertEquals(1, RetentionInfo.findRetentionInfoEntries((int) retentions, 5).size());
        retention.clear();
        retention.merge().remove();
        assertEquals(retentions, RetentionInfo.countRetentionInfoes());

        long bases = RightsBasis.countRightsBasis();
        RightsBasis basis = new RightsBasis(START, END, "restricted");
        basis.persist();
        basis.flush();
        basis.clear();
        assertEquals("restricted", RightsBasis.findRightsBasis(basis.getPrimaryId()).getNote());
        assertEquals(bases + 1, RightsBasis.countRightsBasis());
        assertTrue(RightsBasis.findAllRightsBasis().contains(RightsBasis.findRightsBasis(basis.getPrimaryId())));
        assertEquals(1, RightsBasis.findRightsBasisEntries((int) bases, 5).size());
        basis.clear();
        basis.merge().remove();
        assertEquals(bases, RightsBasis.countRightsBasis());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rightsBasisThatEndsBeforeItStartsIsRefused() {
        // END comes before START here, so the range runs backwards and the constructor throws.
        new RightsBasis(END, START, "backwards");
    }
}
