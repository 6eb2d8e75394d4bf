/*
 * Shows items as a grid of icon cells, lets the user move a selection by keys or touch, and hands
 * the choice to a listener. The constructor fits as many cells of icon width plus 5 as the view
 * width allows, and derives the row count from the item count. paintCells draws one row per call
 * and highlights the selected cell. handleCommand turns navigation actions into a new column and
 * row, wrapping at the edges, and passes them to setSelection, which updates the status text and
 * redraws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 九宮格視窗
 *
 */
public final class GridMenu extends ListView {

  // 表情圖示陣列 + 表情代表字串
  private String[] items, values;

  /**
   * 表情圖示
   *
   * @see IconSet
   */
  private IconSet itemRenderer;

  /**
   * 一列有幾個表情
   */
  private int columns;
  /**
   * Pixel width of a cell; it is also the x step in paintCells and the divisor that maps a touch x
   * to a column.
   */
  private int cellWidth;
  /**
   * Column within the selected row; together with the row it gives the item index row * columns +
   * selectedColumn.
   */
  private int selectedColumn;
  /**
   * Number of grid rows, reported to ListView by getRowCount.
   */
  private int pageCount;

  // one callback
  public GridListener listener;

  /**
   * faceName and faceVal are indexed by the same cell index: the name feeds the status text and
   * the value is returned by getSelectedValue.
   */
  public GridMenu(IconSet faces, String[] faceName, String[] faceVal) {
    super(null);

    itemRenderer = faces;
    items = faceName;
    values = faceVal;

    // width
    int width = getViewWidth() - Theme.scrollbarWidth - 2;

    // fit width
    cellWidth = faces.iconWidth + 5;
    // With a usable width of 100 and an icon width of 15, cellWidth is 20 and columns is 5; the
    // next line rounds up, so 23 items give 5 rows.
    columns = width / cellWidth;

    // page
    pageCount = (faceName.length + columns - 1) / columns;
    setSelection(0, 0);
  }

  // select the touched column
  protected final boolean onPointerPressed(int x) {
    // Divides x by cellWidth and clamps the result to 0..columns-1; the selected row stays
    // unchanged.
    x = Math.max(x / cellWidth, 0);
    x = Math.min(x, columns - 1);
    setSelection(x, getSelectedRow());
    return false;
  }

  protected final boolean onPointerReleased(int x) {
    // nothing
    return false;
  }

  /**
   * Draws up to columns cells of the given row, starting at item index columns * row and stopping
   * at the end of items.
   */
  protected final void paintCells(Graphics g,
      int row, int left, int top, int right, int bottom) {

    // Cells start 2 pixels from the left edge and advance by cellWidth.
    int offX = 2;

    // base
    int start_x = columns * row;
    int faceNum = itemRenderer.size();
    boolean focus = getSelectedRow() == row;

    for (int i = 0; i < columns && start_x < items.length; i++, start_x++) {

      int offNext = offX + cellWidth;

      // draw bg
      if (focus && i == selectedColumn) {
        int color = Theme.getColor((byte) 2);
        Theme.fillGradient(g, color, Theme.shade(color, -32), offX,
             top, cellWidth - 1, bottom - top - 1);
      }

      // draw image
      if (start_x < faceNum) {
        int x = offX + cellWidth / 2;
        int y = (top + bottom) / 2;
        itemRenderer.get(start_x).drawCentered(g, x, y);
      }

      // draw border
      if (focus && i == selectedColumn) {
        // The border is drawn after the icon, so it lies on top of it.
        Theme.setColor(g, (byte) 13);
        g.setStrokeStyle(1);
        g.drawRect(offX, top, cellWidth - 1, bottom - top - 1);
      }

      offX = offNext;
    }
  }

  public final String getSelectedValue() {
    // With 5 columns, row 2 and column 3 read values[13].
    return values[getSelectedRow() * columns + selectedColumn];
  }

  /**
   * Sets the row first, so the index uses the row as ListView stored it; the status text changes
   * only when that index is inside items.
   */
  private final void setSelection(int column, int row) {
    setSelectedRow(row);
    selectedColumn = column;
    column = getSelectedRow() * columns + selectedColumn;

    // real select
    if (items.length > column) {
      // select face note
      setStatusText(items[column]);
    }

    // update
    redraw();
  }

  /**
   * Every row uses the same width.
   */
  protected final int getCellWidth(int row) {
    // not use
    return cellWidth;
  }

  protected final int getRowCount() {
    return pageCount;
  }

  public final void handleCommand(int keyCode, int action, int eventType) {

    // not press
    if (3 == eventType) {
      return;
    }

    // menu
    switch (InputHelper.mapKey(keyCode)) {

      case 1048577: // close
      case 1048579: // return
        close();
        return;

      case 1048576: // menu
        activateSelection();
        return;

        // process
      default:
        break;
    }

    // deal with key event
    int row = getSelectedRow();
    int column = selectedColumn;

    // switch
    switch (action) {

      // Moving below the last filled cell wraps to row 0 of the next column, and from the last
      // column back to column 0: with 12 items and 5 columns, row 1 column 2 becomes index 12, so
      // the selection goes to row 0 column 3.
      case 1048588: { // down

        row++;
        if (column + row * columns >= items.length) {
          row = 0;
          column = column < columns - 1 ? column + 1 : 0;
        }
        break;
      }
      // Above row 0 the selection jumps to the last row, one column to the left, with column 0
      // wrapping to the last column; the bound check below moves up a row if that cell is empty.
      case 1048587: { // up

        row--;
        if (0 > row) {
          // previous row
          row = pageCount - 1;

          column = column != 0 ? column : columns;
          column--;
        }
        break;
      }
      // With 12 items and 5 columns, left from row 0 column 0 gives column 1 and row 3; the bound
      // check then finds 16 >= 12 and drops to row 2, which selects the last item, index 11.
      case 1048586: // left

        if (column != 0) {
          column--;
        } else {
          column = columns - 1;
          row--;
        }
        if (row < 0) {
          column = (items.length - 1) % columns;
          row = pageCount;
        }
        break;

      // Past the last column the selection moves to column 0 of the next row, and past the last
      // item it wraps to the first cell.
      case 1048585: // right

        if (column < columns - 1) {
          column++;
        } else {
          column = 0;
          row++;
        }
        if (column + row * columns >= items.length) {
          column = 0;
          row = 0;
        }
        break;

      case 1048589:
        // 確定
        activateSelection();
        return;

      default:
        switch (keyCode) {

            //進入第一頁
          case 49:
            setSelectedRow(0);
            break;

            //進入最後一頁
          case 55:
            setSelectedRow(pageCount - 1);
            break;

            // 往上一頁
          case 51:
            scrollBy(-getPageSize());
            break;

            // 往下一頁
          case 57:
            scrollBy(getPageSize());
            break;

            //不理會
          default:
            // Any other key leaves the selection untouched.
            return;
        }

        // update
        row = getSelectedRow();
        break;
    }

    // bound re-check
    if (items.length <= column + row * columns) {
      // decrease row
      row--;
    }

    // After paging, the previous column is kept on the new row.
    setSelection(column, row);
  }

  /**
   * Closes the grid before notifying; listener must be set before any selection is confirmed.
   */
  private void activateSelection() {
    close();
    listener.onItemChosen(this);
  }

  protected final void showSoftKeyHelp() {
    InputHelper.showHints("f2", null, "s");
  }

}
