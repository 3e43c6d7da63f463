/*
 * Integration test that saves a transmittal plan with a parser id and finds it. It then changes
 * the parser id by merging a detached instance and finally removes the plan, checking the count
 * and the finders at each step. The flush and clear between steps make the next finder read from
 * the database rather than from the context. The class-level transaction keeps the saved row from
 * outliving the test.
 */
package gov.quaradex.digitalarchives.hida.core.model.rtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/spring/applicationContext.xml")
@Transactional
public class RecordsTransmittalPlanTest {

    @Test
    public void planIsSavedFoundMergedAndRemoved() {
        long before = RecordsTransmittalPlan.countRecordsTransmittalPlans();
        RecordsTransmittalPlan plan = new RecordsTransmittalPlan();
        plan.setPrimaryId("rtp-1");
        plan.setParserId("csv");
        // Flush writes the row and clear empties the context, so the finder below loads a fresh
        // instance.
        plan.persist();
        plan.flush();
        plan.clear();

        RecordsTransmittalPlan found = RecordsTransmittalPlan.findRecordsTransmittalPlan("rtp-1");
        assertEquals("csv", found.getParserId());
        assertEquals(before + 1, RecordsTransmittalPlan.countRecordsTransmittalPlans());
        assertTrue(RecordsTransmittalPlan.findAllRecordsTransmittalPlans().contains(found));
        assertSame(found, RecordsTransmittalPlan.findRecordsTransmittalPlanEntries((int) before, 1).get(0));

        // After clear, found is detached, and the new parser id reaches the database only through
        // merge.
        found.clear();
        found.setParserId("xml");
        found.merge();
        found.clear();
        RecordsTransmittalPlan merged = RecordsTransmittalPlan.findRecordsTransmittalPlan("rtp-1");
        assertEquals("xml", merged.getParserId());

        // merged is managed, so removing it is enough for the finder below to return null, with no
        // separate flush.
        merged.remove();
        assertNull(RecordsTransmittalPlan.findRecordsTransmittalPlan("rtp-1"));
        assertEquals(before, RecordsTransmittalPlan.countRecordsTransmittalPlans());
        // An empty id returns null rather than throwing.
        assertNull(RecordsTransmittalPlan.findRecordsTransmittalPlan(""));
    }
}
