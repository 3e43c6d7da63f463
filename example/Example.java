/*
 * Both transactions run through one TransactionTemplate and share the id "accession-1": the first
 * callback builds and saves the accession with its creator and event, and the second looks it up
 * by that id and prints its creator's name and events. The order matters, because the second
 * lookup only finds the accession once the first transaction has committed. The context is closed
 * only after both transactions are done.
 */
import gov.quaradex.digitalarchives.hida.core.model.Event;
import gov.quaradex.digitalarchives.hida.core.model.Event.EventType;
import gov.quaradex.digitalarchives.hida.core.model.accession.Accession;
import gov.quaradex.digitalarchives.hida.core.model.record.Agent;

import java.util.Date;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Starts the shipped context, saves an accession with an agent and an event, and prints it as it
 * is read back in a new transaction.
 */
public class Example {

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context =
                new ClassPathXmlApplicationContext("META-INF/spring/applicationContext.xml");
        // The manager is fetched by type, so startup fails unless the context holds exactly one
        // PlatformTransactionManager bean.
        TransactionTemplate transaction =
                new TransactionTemplate(context.getBean(PlatformTransactionManager.class));

        transaction.execute(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction(TransactionStatus status) {
                Accession accession = new Accession("accession-1");
                accession.setCreator(new Agent("State Archives"));
                accession.addEvent(new Event("event-1", EventType.INGESTION, new Date(), "Received by ingest"));
                // The template commits when the callback returns normally and rolls back if it
                // throws.
                accession.persist();
                System.out.println("Saved:     " + accession);
                return null;
            }
        });

        transaction.execute(new TransactionCallback<Void>() {
            @Override
            public Void doInTransaction(TransactionStatus status) {
                // If the first transaction did not commit, this returns null and the next lines
                // fail with a NullPointerException.
                Accession found = Accession.findAccession("accession-1");
                System.out.println("Read back: " + found);
                // The creator is read inside the transaction, while the accession is still
                // attached.
                System.out.println("Creator:   " + found.getCreator().getName());
                System.out.println("Events:    " + found.getEvents());
                return null;
            }
        });
        context.close();
    }
}
