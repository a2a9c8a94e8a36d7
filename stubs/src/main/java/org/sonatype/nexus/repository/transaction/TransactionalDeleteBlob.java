// Stand-in for the repository-manager core: marks a method that deletes blobs in its transaction (inert here;
// StorageTx deletes an asset's blob with the asset).
package org.sonatype.nexus.repository.transaction;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface TransactionalDeleteBlob
{
}
