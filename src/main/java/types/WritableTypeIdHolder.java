/*
 * Mutable holder for Jackson type-id writing data: only the value and the start token are set at
 * construction, and the rest stays unset until callers assign it.
 */
package types;

import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;

public final class WritableTypeIdHolder
{
    public Object value;

    public Object extra;

    public final JsonToken token;

    public Class<?> valueClass;

    public String id;

    public WritableTypeId.Inclusion inclusion;

    public boolean valueVisible;
  
    public WritableTypeIdHolder(JsonToken jsonToken, Object o) {
        this.value = o;
        this.extra = null;
        this.token = jsonToken;
    }


}
