/*
 * Carries the object being merged into the transaction advice and, when run, calls
 * FileObject.mergeBody on args[0].
 */
package gov.quaradex.digitalarchives.hida.core.model.digitalobject;

import org.aspectj.runtime.internal.AroundClosure;

public class FileObjectMergeClosure extends AroundClosure {
    public FileObjectMergeClosure(Object[] args) {
        super(args);
    }

    public Object run(Object[] args) {
        return FileObject.mergeBody((FileObject) args[0]);
    }
}
