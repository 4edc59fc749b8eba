package de.valmevel.tools.gui;

import javax.swing.DefaultListSelectionModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Auswahlmodell für genau eine Zeile. Bei jedem Wechsel der ausgewählten Zeile wird
 * {@link #updateSingleSelection(int, int)} aufgerufen.
 */
public class SingleSelectionModel extends DefaultListSelectionModel {
	private static final long serialVersionUID = -4723370823471395842L;

	/** Zuletzt ausgewählte Zeile, -1 ohne Auswahl. */
	private int selected = -1;

	public SingleSelectionModel() {
		// Anything but single selection would make getMinSelectionIndex report only the first of
		// several rows.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int newIndex = getMinSelectionIndex();
				// Skips intermediate drag events, an emptied selection (-1) and reselecting the
				// current row, so the hook runs once per real change.
				if (e.getValueIsAdjusting() || newIndex < 0 || newIndex == selected) {
					return;
				}
				// oldIndex is -1 on the first selection and after clearSelection.
				int oldIndex = selected;
				selected = newIndex;
				updateSingleSelection(oldIndex, newIndex);
			}
		});
	}

	@Override
	public void clearSelection() {
		// Resetting first lets the same row trigger updateSingleSelection again after a clear.
		selected = -1;
		super.clearSelection();
	}

	/**
	 * Wird aufgerufen, wenn eine andere Zeile ausgewählt wurde.
	 */
	public void updateSingleSelection(int oldIndex, int newIndex) {
	}
}
