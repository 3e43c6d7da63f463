/*
 * Integration test for a format plan with four format entries, saved directly through the entity
 * manager that the plan class exposes. It reads every format back and checks the finders and the
 * guards on empty ids. It also checks that removing one plan leaves the formats another plan still
 * uses. The test fetches the entity manager once and uses it for persist, flush, clear and remove
 * on both plans, and each clear forces the next finder to load from the database. The class-level
 * transaction keeps the saved plans and entries from outliving the test.
 */
package gov.quaradex.digitalarchives.hida.core.model.preservationplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gov.quaradex.digitalarchives.hida.core.model.digitalobject.FormatRegistryEntry;

import javax.persistence.EntityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each test class runs in a JVM of its own, so the count that opens the test is the first call
 * after the context starts.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:META-INF/spring/applicationContext.xml")
@Transactional
public class FormatPlanTest {

    @Test
    public void planIsSavedThroughItsEntityManagerAndFound() {
        long before = FormatPlan.countFormatPlans();

        FormatPlan plan = new FormatPlan();
        plan.setPrimaryId("plan-1");
        // The four entries are new and never persisted by themselves, so the assertions below
        // expect persisting the plan to save them too.
        plan.setNativeFormat(new FormatRegistryEntry("fmt/353", "PRONOM", "TIFF", "6"));
        plan.setPreservationFormat(new FormatRegistryEntry("fmt/95", "PRONOM", "PDF/A", "1a"));
        plan.setPresentationFormat(new FormatRegistryEntry("fmt/18", "PRONOM", "PDF", "1.4"));
        plan.setThumbnailFormat(new FormatRegistryEntry("fmt/11", "PRONOM", "PNG", "1.0"));
        // The test expects rows written through this manager to be visible to findFormatPlan
        // within the same transaction.
        EntityManager entityManager = FormatPlan.entityManager();
        entityManager.persist(plan);
        entityManager.flush();
        entityManager.clear();

        FormatPlan found = FormatPlan.findFormatPlan("plan-1");
        assertEquals("TIFF", found.getNativeFormat().getFormatName());
        assertEquals("PDF/A", found.getPreservationFormat().getFormatName());
        assertEquals("PDF", found.getPresentationFormat().getFormatName());
        assertEquals("PNG", found.getThumbnailFormat().getFormatName());
        assertEquals(before + 1, FormatPlan.countFormatPlans());
        assertTrue(FormatPlan.findAllFormatPlans().contains(found));
        // Paging from the old count with size one expects the new plan to be the only row past the
        // earlier ones.
        assertSame(found, FormatPlan.findFormatPlanEntries((int) before, 1).get(0));
        // An empty id finds nothing, and the setter throws when given one, so a plan cannot be
        // given an empty id.
        assertNull(FormatPlan.findFormatPlan(""));
        try {
            new FormatPlan().setPrimaryId("");
            fail("an empty primary id was taken");
        } catch (IllegalArgumentException expected) {
            // refused
        }

        // Removing a plan leaves a format that another plan shares.
        FormatPlan other = new FormatPlan();
        other.setPrimaryId("plan-2");
        // found was loaded after the last clear, so its formats are managed and the second plan
        // can refer to the same rows.
        other.setNativeFormat(found.getNativeFormat());
        other.setPreservationFormat(found.getPreservationFormat());
        entityManager.persist(other);
        entityManager.flush();
        entityManager.clear();
        entityManager.remove(FormatPlan.findFormatPlan("plan-1"));
        entityManager.flush();
        entityManager.clear();
        assertNull(FormatPlan.findFormatPlan("plan-1"));
        // Reading plan-2's native format after plan-1 is gone shows that the shared TIFF entry was
        // not deleted with it.
        assertEquals("TIFF", FormatPlan.findFormatPlan("plan-2").getNativeFormat().getFormatName());
    }
}
