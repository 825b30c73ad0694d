/*
 * Adapts a ListSessions result to a Swing combo box, listing each entry map's name value in order.
 * The selection is kept as an index into that list. Listener registration is ignored, so views
 * never get change events from this model.
 */
package sirius.biofeedback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

public final class SessionComboModel implements ComboBoxModel {

   private List items;
   private int selectedIndex = 0;

   public ListSessions sessions;

   public SessionComboModel(ListSessions ls) {
      super();
      sessions = ls;
      items = new ArrayList();
      for (int i = 0; i < ls.entries.size(); i++) {
         items.add(((Map) ls.entries.get(i)).get("name"));
      }
   }

   public final Object getSelectedItem() {
      return selectedIndex < 0 ? null : getElementAt(selectedIndex);
   }

   public final void setSelectedItem(Object anItem) {
      // An item that is not in the list gives -1, which makes getSelectedItem return null.
      selectedIndex = items.indexOf(anItem);
   }

   public final void addListDataListener(ListDataListener l) {
   }

   public final Object getElementAt(int index) {
      // Any index at or past the size returns null instead of throwing.
      if (items.size() > index) {
         return items.get(index);
      }

      return null;
   }

   public final int getSize() {
      return items.size();
   }

   public final void removeListDataListener(ListDataListener l) {
   }

}
