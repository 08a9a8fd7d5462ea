// Stand-in for LitePal's org.litepal.crud.LitePalSupport: base class of the stored entities. Its
// integer primary key id is kept on the object; no public getters (entities are also serialised
// by fastjson).
package org.litepal.crud;

import org.litepal.LitePal;

import java.util.Collections;
import java.util.List;

public class LitePalSupport {
    private long id;

    /** Inserts the row, or updates it when this object was already stored or loaded. */
    public boolean save() {
        try {
            LitePal.saveAll(Collections.singletonList(this));
            return true;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Updates every row matching the conditions with this object's values, or inserts it when none match. */
    public boolean saveOrUpdate(String... conditions) {
        List<? extends LitePalSupport> rows = LitePal.where(conditions).select("id").find(getClass());
        if (rows.isEmpty()) {
            return save();
        }
        boolean saved = true;
        for (LitePalSupport row : rows) {
            id = row.id;
            saved &= save();
        }
        return saved;
    }

    public int delete() {
        int deleted = LitePal.deleteAll(getClass(), "id = ?", String.valueOf(id));
        id = 0;
        return deleted;
    }
}
