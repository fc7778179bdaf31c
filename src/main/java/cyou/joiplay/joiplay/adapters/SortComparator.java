/*
 * Comparator with three modes chosen by kind. Kinds 0 and 1 order GameEntry or Game objects by
 * descending count, looked up in a LinkedHashMap. Any other kind orders MaterialButtons by their
 * state and then by their position in a toggle group. The counts field is therefore either the
 * count map or the MaterialButtonToggleGroup, and it must match kind, or the casts throw
 * ClassCastException.
 */
package cyou.joiplay.joiplay.adapters;

import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

import cyou.joiplay.commons.models.Game;
import cyou.joiplay.joiplay.utilities.GameEntry;

import java.util.Comparator;
import java.util.LinkedHashMap;

public final class SortComparator implements Comparator {
    public final int kind;
    /**
     * Held as Object because its real type depends on kind: a LinkedHashMap for 0 and 1, a toggle
     * group otherwise.
     */
    public final Object counts;

    public SortComparator(Object counts, int kind) {
        this.kind = kind;
        this.counts = counts;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        switch (kind) {
            case 0: {
                // Higher stored counts sort first
                GameEntry secondEntry = (GameEntry)o2;
                LinkedHashMap countMap = (LinkedHashMap)counts;
                Integer secondCount = (Integer)countMap.get(secondEntry);
                // A missing entry counts as zero. For example, with counts {a=3} and b absent,
                // compare(a, b) is Integer.compare(0, 3), which gives -1, so a sorts before b.
                int secondValue = secondCount != null ? secondCount.intValue() : 0;
                Integer firstCount = (Integer)countMap.get((GameEntry)o1);
                return Integer.compare(secondValue, firstCount != null ? firstCount.intValue() : 0);
            }
            // Same descending order as kind 0, but keyed by Game.
            case 1: {
                Game secondGame = (Game)o2;
                LinkedHashMap countMap = (LinkedHashMap)counts;
                Integer secondCount = (Integer)countMap.get(secondGame);
                int secondValue = secondCount != null ? secondCount.intValue() : 0;
                Integer firstCount = (Integer)countMap.get((Game)o1);
                return Integer.compare(secondValue, firstCount != null ? firstCount.intValue() : 0);
            }
            default: {
                // Orders by checked state, then pressed state, then position in the group
                MaterialButton firstButton = (MaterialButton)o1;
                MaterialButton secondButton = (MaterialButton)o2;
                // Boolean.compareTo puts false before true, so unchecked buttons come first,
                // then unpressed ones. Any remaining ties fall back to child index.
                int result = Boolean.valueOf(firstButton.isChecked()).compareTo(Boolean.valueOf(secondButton.isChecked()));
                if (result == 0) {
                    result = Boolean.valueOf(firstButton.isPressed()).compareTo(Boolean.valueOf(secondButton.isPressed()));
                    if (result == 0) {
                        // indexOfChild returns -1 for a button that is not in the group, so such
                        // buttons sort ahead of grouped ones when their states tie.
                        ViewGroup group = (MaterialButtonToggleGroup)counts;
                        result = Integer.valueOf(group.indexOfChild(firstButton))
                                .compareTo(Integer.valueOf(group.indexOfChild(secondButton)));
                    }
                }

                return result;
            }
        }
    }
}
