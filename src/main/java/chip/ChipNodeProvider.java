/*
 * Exposes accessibility node lookup and actions for a host view's virtual children, forwarding
 * most state to a ChipTouchHelper owner. The owner holds the host view, the accessibility manager
 * and the two focus ids, which use Integer.MIN_VALUE for "none". performAction changes those ids
 * and then invalidates the host and sends an accessibility event, so that the host redraws and
 * services see each change. Click handling casts the owner to ChipDelegate to reach its Chip,
 * where virtual id 0 is the chip itself and id 1 is a second clickable part.
 */
package chip;

import accessibility.AccessibilityNodeInfoCompat;

import widget.ChipDelegate;

import nodes.ContextHolder;

import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.core.view.ViewCompat;

import com.google.android.material.chip.Chip;

import java.util.WeakHashMap;

public final class ChipNodeProvider
extends ContextHolder
{
    public final ChipTouchHelper owner;
    
    public ChipNodeProvider(final ChipTouchHelper owner) {
        super(2);
        
        this.owner = owner;
    }
    
    @Override
    public final AccessibilityNodeInfoCompat createAccessibilityNodeInfo( int virtualViewId )
    {
        // AccessibilityNodeInfo.obtain returns a copy, so the returned wrapper does not share the
        // node instance built by the owner.
        return new AccessibilityNodeInfoCompat(
            AccessibilityNodeInfo.obtain(this.owner.obtainAccessibilityNodeInfo(virtualViewId).info)
        );
    }
    
    @Override
    public final AccessibilityNodeInfoCompat findFocus( int virtualViewId )
    {
        ChipTouchHelper owner = this.owner;
        // Focus type 2 is FOCUS_ACCESSIBILITY and selects the accessibility-focused id; any other
        // type, such as FOCUS_INPUT (1), selects the keyboard-focused id.
        virtualViewId = (
            virtualViewId == 2
         ? owner.accessibilityFocusedVirtualViewId
         : owner.keyboardFocusedVirtualViewId
        );
        // When no virtual view holds that kind of focus, null is returned rather than building a
        // node.
        if (virtualViewId == Integer.MIN_VALUE)
        {
            return null;
        }
        return this.createAccessibilityNodeInfo(virtualViewId);
    }
    
    @Override
    public final boolean performAction( int virtualViewId, int action, final Bundle bundle )
    {
        final ChipTouchHelper owner = this.owner;
        
        final View host = owner.host;
        
        boolean performClick = true;
        // Virtual id -1 stands for the host itself, so the action goes straight to the view and no
        // virtual focus state changes.
        if (virtualViewId == -1)
        {
            // reads ViewCompat's static state before the host view handles the action
            WeakHashMap viewMap = ViewCompat.a;
            return host.performAccessibilityAction(action, bundle);
        
        }
        // Action 1 is ACTION_FOCUS and skips this block, ending at the keyboard focus request at
        // the bottom.
        if (action != 1)
        {
            if (action == 2)
            {
                // Action 2 (ACTION_CLEAR_FOCUS) drops keyboard focus through the owner.
                return owner.clearKeyboardFocusForVirtualView(virtualViewId);
            }
            
            boolean handled = false;
            if (action != 64)
            {
                if (action != 128)
                {
                    
                    // The cast runs for every action other than 1, 2, 64 and 128, so the owner has
                    // to be a ChipDelegate on those paths.
                    ChipDelegate delegate = (ChipDelegate)owner;
                    
                    // Action 16 is ACTION_CLICK; a click on an id other than 0 or 1 falls through
                    // and returns false.
                    if (action == 16)
                    {
                        final Chip chip = delegate.chip;
                        if (virtualViewId == 0)
                        {
                            return chip.performClick();
                        }
                        if (virtualViewId == 1)
                        {
                            // The sound plays even when no listener is set, but the method then
                            // reports false.
                            chip.playSoundEffect(0);
                            final View.OnClickListener listener = chip.x;
                            if (listener != null)
                            {
                                listener.onClick(chip);
                            }
                            else
                            {
                                performClick = false;
                            }
                            // When the chip's flag is set, a clicked event (type 1) is also sent
                            // for virtual view 1.
                            if (chip.K)
                            {
                                chip.J.sendEventForVirtualView(1, 1);
                            }
                            return performClick;
                        }
                    }
                    else
                    {
                        return false;
                    }
                    
                }
                else if (owner.accessibilityFocusedVirtualViewId == virtualViewId)
                {
                    owner.accessibilityFocusedVirtualViewId = Integer.MIN_VALUE;
                    host.invalidate();
                    owner.sendEventForVirtualView(virtualViewId, 65536);
                    handled = true;
                }
            
            } else {
                
                final AccessibilityManager manager = owner.accessibilityManager;
                // Accessibility focus (action 64) is granted only while touch exploration is on;
                // asking for the id that is already focused returns false.
                if (manager.isEnabled() && manager.isTouchExplorationEnabled())
                {
                    final int focusedId = owner.accessibilityFocusedVirtualViewId;
                    if (focusedId != virtualViewId)
                    {
                        // The old holder is cleared and gets a focus-cleared event (65536) before
                        // the new id gets a focused event (32768), so at most one id holds focus.
                        if (focusedId != Integer.MIN_VALUE)
                        {
                            owner.accessibilityFocusedVirtualViewId = Integer.MIN_VALUE;
                            owner.host.invalidate();
                            owner.sendEventForVirtualView(focusedId, 65536);
                        }
                        owner.accessibilityFocusedVirtualViewId = virtualViewId;
                        host.invalidate();
                        owner.sendEventForVirtualView(virtualViewId, 32768);
                        handled = true;
                    }
                }
            }
            return handled;
        }
        return owner.requestKeyboardFocusForVirtualView(virtualViewId);
    }
}
