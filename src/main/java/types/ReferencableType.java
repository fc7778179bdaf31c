/*
 * A type counts as a reference type exactly when getReferencedType returns non-null.
 */
package types;

public abstract class ReferencableType
{
    public boolean isReferenceType()
    {
        return getReferencedType() != null;
    }
    
    public abstract String toCanonical();

    public abstract ReferencableType getReferencedType();
}
