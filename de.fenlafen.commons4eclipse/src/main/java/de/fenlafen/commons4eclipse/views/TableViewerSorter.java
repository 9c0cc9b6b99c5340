package de.fenlafen.commons4eclipse.views;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter for a Table Viewer
 *
 */
public class TableViewerSorter extends ViewerSorter
{

	private boolean ascending = true;
	private int columnIndex = 0;

	public TableViewerSorter(boolean ascending)
	{
		super();
		this.ascending = ascending;
	}


	@Override
	public int compare(Viewer viewer, Object o1, Object o2)
	{
		int result = 0;

		boolean compared = false;
		if ( (viewer != null) && viewer instanceof TableViewer )
		{
			IBaseLabelProvider prov = ( (TableViewer) viewer).getLabelProvider();
			if (prov instanceof ITableLabelProvider)
			{
				ITableLabelProvider labelProvider = (ITableLabelProvider) prov;

				String name1 = labelProvider.getColumnText(o1, columnIndex);
				String name2 = labelProvider.getColumnText(o2, columnIndex);
				// Rows are ordered by the text the label provider renders for the selected column,
				// compared with the sorter's comparator.
				result = getComparator().compare(name1, name2);
				compared = true;
			}

		}

		if (!compared)
		{
			// Other viewers and label providers fall back to the inherited comparison, and
			// descending order negates that result too.
			result = super.compare(viewer, o1, o2);
		}

		return ascending ? result : -1 * result;
	}


	/**
	 * Getter for ascending.
	 *
	 * @return Returns the ascending.
	 */
	public boolean isAscending()
	{
		return ascending;
	}


	/**
	 * Setter for ascending.
	 *
	 * @param ascending The ascending to set.
	 */
	public void setAscending(boolean ascending)
	{
		this.ascending = ascending;
	}


	/**
	 * Getter for columnIndex.
	 *
	 * @return Returns the columnIndex.
	 */
	public int getColumnIndex()
	{
		return columnIndex;
	}


	/**
	 * Setter for columnIndex.
	 *
	 * @param columnIndex The index of the column to set.
	 */
	public void setColumnIndex(int columnIndex)
	{
		// Changing the column does not re-sort anything; the viewer must be refreshed for the new
		// column to take effect.
		this.columnIndex = columnIndex;
	}
}
