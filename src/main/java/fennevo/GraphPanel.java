package fennevo;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

class GraphPanel extends JPanel implements MouseListener {

  private static final int FRAME_PADDING = 10;
  private static final int GRAPH_PADDING = 10;
  private static final int AXIS_CAPTION_GAP = 5;
  private static final int AXIS_LABEL_GAP = 7;
  private static final double GRAPH_TITLE_SCALE_FACTOR = 1.5;
  private static final int TICK_LENGTH = 3;
  private static final int LEGEND_GAP = 4;
  private static final int LEGEND_LINE_LENGTH = 20;


  // Fonts appropriate for shown texts.

  private static final Font
      PLAIN_FONT = UIManager.getFont("Label.font"),
      AXIS_LABEL_FONT = new Font(PLAIN_FONT.getName(), Font.BOLD, PLAIN_FONT.getSize()),
      GRAPH_TITLE_FONT = new Font(PLAIN_FONT.getName(), Font.BOLD,
                                  (int)Math.ceil(PLAIN_FONT.getSize() * GRAPH_TITLE_SCALE_FACTOR));


  // Flags for the type of x axis layout.

  static final int
    BRANCHES_ON_AXIS = 0,
    REAL_VALUES_ON_AXIS = 1;

  // Epsilon to be used for detection of numerical equality.

  static final double
    AXIS_EPS = 1e-9;


  // Points which will make the graph.
  private double[] xValues;
  private double[][] yValues;
  private int noOfCurves, lastIdx;

  // Titles for the graph and its axes.
  private String title, axes[], legend[];

  // Ranges for both coordinate axes.
  private double xMin, xMax, yMin, yMax;

  // Spacing of ticks for both coordinate axes.
  private double xSpacing, ySpacing;

  // Number of decimal places for both coordinate axes.
  private int xDecimals, yDecimals;

  // The colours to be used together for curve drawing.
  private Color curveColours[];

  //Colours to be used for the rest of graph drawing.
  private static Color PANEL_COLOUR = UIManager.getColor("TabbedPane.background");
  private static Color BG_COLOUR = Color.WHITE;
  private static Color FG_COLOUR = Color.BLACK;
  private static Color GRID_COLOUR = Color.LIGHT_GRAY;

  // The root parent frame where the GraphPanel is drawn.
  private ResultsFrame parentFrame;

  // Popup menu and its menu items.
  private JPopupMenu jPopupMenu;
  private JMenuItem jMenuItemSaveGraph;
  private JMenuItem jMenuItemCopyDataToClipboard;

  // Whether the last plotting succeeded, so that the graph can be saved to a file.
  private boolean canBeSaved = false;




  boolean canBeSavedToAFile() {return canBeSaved;}

  // The title of this graph.
  String getGraphTitle() { return title; }

  // The input parameter is the preferred number of ticks
  // on the given axis which, however, does not have to be met.
  private double[] findAxisLayout(double minVal, double maxVal, int axisType, int prefTickCnt) throws Exception {
    // The result holds the axis minimum in [0], the axis maximum in [1], the tick spacing in [2]
    // and the number of caption decimals in [3]. Callers pass a prefTickCnt of at least 2, so
    // prefTickCnt - 1 below is never zero.
    double[] data = new double[4];

    if (axisType == BRANCHES_ON_AXIS) {
      data[0] = minVal;
      data[1] = maxVal;
      int tickStep = 1;
      double length = maxVal - minVal;
      // The step grows until the tick count (length / step + 1) is at most prefTickCnt and the
      // step divides the length exactly, so the last tick lands on maxVal. For 0..12 with 10
      // preferred ticks, step 1 gives 13 ticks, and step 2 gives 7 ticks and divides 12, so the
      // step is 2. A zero length keeps step 1.
      while (
          (length / tickStep + 1 > prefTickCnt) ||
          (Math.round(length / tickStep) != length / tickStep)
      ) {
        tickStep++;
        // Once the step passes the length, no larger step can help. The step is set to the length
        // truncated to an integer and the search ends.
        if (tickStep > length) {
          tickStep = (int)length;
          break;
        }
      }
      data[2] = tickStep;
      // Branch positions are whole numbers, so their captions need no decimals.
      data[3] = 0;
    } else {

      double tmpVal = 0;

      // Corner case - all drawn values are the same, or zeros.
      if (Math.abs(minVal - maxVal) < AXIS_EPS) {
        // log10 of zero is undefined, so an all-zero range gets a fixed layout: 0 to 0.1 in steps
        // of 0.01, with 2 decimals.
        if ((Math.abs(minVal) < AXIS_EPS) && (Math.abs(maxVal) < AXIS_EPS)) {
          data[0] = 0.0;
          data[1] = 0.1;
          data[2] = 0.01;
          data[3] = 2;
          return data;
        } else {
          // Worked example with all values equal to 5: log10(5) is 0.699, giving 1 decimal. The
          // range becomes 4.9 to 5.1 with spacing 0.02, and log10(0.02) is -1.699, giving 2
          // decimals.
          tmpVal = Math.log10( Math.max(Math.abs(minVal), Math.abs(maxVal)) );
          if (tmpVal > 0) {
            data[3] = (tmpVal < 1) ? 1 : 0;
          } else {
            data[3] = Math.ceil(-tmpVal);
          } // Else.
          tmpVal = Math.pow(10, data[3]);
          // AXIS_EPS pushes both ends outward so that a value already on the grid still gets a
          // margin. Without it, 5 would give a minimum of 5.0 instead of 4.9.
          data[0] = Math.floor(tmpVal * (minVal - AXIS_EPS)) / tmpVal;
          data[1] = Math.ceil(tmpVal * (maxVal + AXIS_EPS)) / tmpVal;
          data[2] = (data[1] - data[0]) / 10.0;
          tmpVal = Math.log10(data[2]);
          if (tmpVal > 0) {
            data[3] = (tmpVal < 1) ? 1 : 0;
          } else {
            data[3] = Math.ceil(-tmpVal);
          } // Else.
        } // Else.
      } else {
        // Regular case - the values span a non-zero range.

        // Step 1: Find a power of ten for data[2] near
        // (maxVal - minVal) / (prefTickCnt - 1),
        // together with the matching number of decimals in data[3].
        tmpVal = Math.log10((maxVal - minVal) / (prefTickCnt - 1));
        // Scale the result to the proper direction.
        if (tmpVal > 0) {
          // Worked example for 0..37 with 10 preferred ticks: 37 / 9 is 4.11 and its log10 is
          // 0.614, so the spacing starts at 1 with 1 decimal.
          data[2] = Math.pow(10, Math.ceil(tmpVal) - 1);
          data[3] = (tmpVal < 1) ? 1 :0;
        } else {
          data[3] = Math.ceil(-tmpVal);
          // Worked example for 0..0.37: 0.37 / 9 is 0.0411 and its log10 is -1.386, so 2 decimals
          // and a spacing of 0.01.
          data[2] = 1 / Math.pow(10, data[3]);
        } // Else.

        // Step 2: Refine the spacing by factors of 5 and 2 so that the tick
        // count gets near the preferred one, adjusting the decimals.
        while ((maxVal - minVal) / data[2] < prefTickCnt / 5.0) {
          // Dividing by 5 or 2 can leave a fraction at the current number of decimals, which then
          // needs one more decimal. For example, 0.01 / 5 is 0.002, which needs 3 decimals.
          data[2] /= 5.0;
          tmpVal = data[2] * Math.pow(10.0, data[3]);
          if (Math.round(tmpVal) != tmpVal)
            data[3]++;
        }

        while ((maxVal - minVal) / data[2] < prefTickCnt / 2.0) {
          data[2] /= 2.0;
          tmpVal = data[2] * Math.pow(10.0, data[3]);
          if (Math.round(tmpVal) != tmpVal)
            data[3]++;
        }

        // Growing stops once there are at most 3.5 times, then 1.4 times, prefTickCnt intervals. A
        // decimal is dropped when the new spacing is a whole multiple of 10^-(decimals - 1). For
        // 0..37, spacing 1 becomes 5 and 1 decimal becomes 0.
        while ((maxVal - minVal) / data[2] > 3.5 * prefTickCnt) {
          data[2] *= 5.0;
          tmpVal = data[2] * Math.pow(10.0, data[3] - 1);
          if (Math.round(tmpVal) == tmpVal)
            data[3]--;
        }

        while ((maxVal - minVal) / data[2] > 1.4 * prefTickCnt) {
          data[2] *= 2.0;
          tmpVal = data[2] * Math.pow(10.0, data[3] - 1);
          if (Math.round(tmpVal) == tmpVal)
            data[3]--;
        }

        // Step 3: Finally compute the appropriate minimum and maximum values.
        tmpVal = (data[3] == 0) ? (1.0 / data[2]) : Math.pow(10, data[3] - 1);
        // tmpVal is the inverse spacing when there are no decimals, otherwise 10^(decimals - 1).
        // The minimum is floored to that grid, then advanced while the next tick is still at most
        // minVal, so data[0] <= minVal < data[0] + data[2]. For 0..37 with spacing 5, the minimum
        // is 0.
        data[0] = Math.floor(minVal * tmpVal) / tmpVal;
        while (data[0] + data[2] <= minVal)
          data[0] += data[2];
        // Start with half of the preferred tick count, then extend
        // the range until it covers the maximum value.
        data[1] = data[0] + Math.floor(prefTickCnt / 2.0) * data[2];
        // The maximum starts at the minimum plus half the preferred ticks and grows until it
        // covers maxVal. For 0..37 it goes 25, 30, 35, 40.
        while (data[1] < maxVal)
          data[1] += data[2];
      } // Else.

    } // Else.

    return data;
  }



  // This is the actual graph-drawing function.
  @Override
  protected void paintComponent(final Graphics g) {

    // Any exception during layout or drawing lands in the catch below. That draws an error message
    // instead of the graph and disables saving.
    try {

/* ***************************
 * INITIALIZATION            *
 * ***************************/

      final Graphics2D g2D = (Graphics2D)g;

      final int g2DWidth = getWidth(), g2DHeight = getHeight();
      final int paddingLength = GRAPH_PADDING;


      // Create possibly slow rendering for graphics.
      g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);

      // clearRect fills with the colour set by setBackground, so every repaint starts from white.
      g2D.setBackground(Color.WHITE);
      g2D.clearRect(0, 0, g2DWidth, g2DHeight);

      final FontRenderContext frc = g2D.getFontRenderContext();

      // Fix titles' bounds.

      final Rectangle2D graphTitleRectangle = GRAPH_TITLE_FONT.getStringBounds(title, frc);
      final Rectangle2D xAxisLabelRectangle = AXIS_LABEL_FONT.getStringBounds(axes[0], frc);
      final Rectangle2D yAxisLabelRectangle = AXIS_LABEL_FONT.getStringBounds(axes[1], frc);

      // Determine the space needed at a couple of places in graph.

      // Fix the caption border marks.
      Rectangle2D tempRect;

      // Find the bounds for both the x and y axis captions.

      // x axis.
      tempRect = PLAIN_FONT.getStringBounds(Integer.toString((int)xMax), frc);

      // This is the caption of the last x tick, measured from xMax as an integer. It is used only
      // for the overhang at the right edge.
      final Rectangle2D lastXCaptionRectangle = tempRect;

      // First frame padding:
      // Caption of the y axis with labels, first y axis caption gap, y axis labels,
      // and second y axis caption gap. This all measured from the left frame border.
      tempRect = PLAIN_FONT.getStringBounds(BackgroundWorker.format(yMin, 1, yDecimals), frc);
      int yMaxCaptionWidth = (int)tempRect.getWidth(),
          yMaxCaptionHeight = (int)tempRect.getHeight(),
          dim;
      // This is the number of y intervals, with ticks 0..yLimit inclusive. Rounding absorbs
      // floating-point error: 0.3 / 0.1 is 2.9999999999999996, which rounds to 3.
      final int yLimit = (int)Math.round((yMax - yMin) / ySpacing);
      for (int i = 1; i <= yLimit; i++) {
        tempRect = PLAIN_FONT.getStringBounds(BackgroundWorker.format(yMin + i * ySpacing, 1, yDecimals), frc);
        dim = (int)tempRect.getWidth();
        if (dim > yMaxCaptionWidth) yMaxCaptionWidth = dim;
        dim = (int)tempRect.getHeight();
        if (dim > yMaxCaptionHeight) yMaxCaptionHeight = dim;
      }
      // This is the left edge of the plot box: frame padding, the y axis label (drawn rotated, so
      // its height takes horizontal space), a gap, the widest y caption and the caption gap.
      int gXPos = FRAME_PADDING + (int)yAxisLabelRectangle.getHeight() + AXIS_LABEL_GAP +
                  yMaxCaptionWidth + AXIS_CAPTION_GAP,
          gWidth = g2DWidth - gXPos - GRAPH_PADDING;
      // Second frame padding:
      // Caption of the x axis at the right frame border.
      // Other frame paddings are known always.
      dim = (int)(lastXCaptionRectangle.getWidth() / 2.0);
      // The last x caption is centred on the right tick, so half of it may stick out. The plot is
      // narrowed by whatever exceeds GRAPH_PADDING.
      if (dim > GRAPH_PADDING)
        gWidth -= dim - GRAPH_PADDING;


      tempRect = PLAIN_FONT.getStringBounds(BackgroundWorker.format(xMin, 1, xDecimals), frc);
      int xMaxCaptionWidth = (int)tempRect.getWidth(),
          xMaxCaptionHeight = (int)tempRect.getHeight();
      final int xLimit = (int)Math.round((xMax - xMin) / xSpacing);
      for (int i = 1; i <= xLimit; i++) {
        tempRect = PLAIN_FONT.getStringBounds(BackgroundWorker.format(xMin + i * xSpacing, 1, xDecimals), frc);
        dim = (int)tempRect.getWidth();
        if (dim > xMaxCaptionWidth) xMaxCaptionWidth = dim;
        dim = (int)tempRect.getHeight();
        if (dim > xMaxCaptionHeight) xMaxCaptionHeight = dim;
      }

      // The plot box starts below the title. Its height leaves room underneath for the x captions,
      // the x axis label and padding. The legend height is taken off later.
      int gYPos = 2 * GRAPH_PADDING + (int)graphTitleRectangle.getHeight(),
          gHeight = g2DHeight - gYPos - AXIS_CAPTION_GAP - xMaxCaptionHeight -
                    AXIS_LABEL_GAP - (int)xAxisLabelRectangle.getHeight() -
                    2 * GRAPH_PADDING;

/* ***************************
 * LEGEND DRAWING            *
 * ***************************/

      final BasicStroke border = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND),
                  curve = new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

      // The legend is drawn only when the plot is at least 200 px tall. Otherwise the info message
      // appears on every repaint and the plot keeps its full height.
      if (gHeight < 200)
        Main.showInfo("There is no space for the legend to be painted!", Main.PLAIN_MESSAGE, Main.TEMPORARY_MESSAGE);
      else {  // Allocate at least 200 px for drawing the graph.

        // Determine the size of the legend area.
        int numRows = 1;
        // The first label always overwrites these start values, because the constructor fails on a
        // missing yVals[0] and so at least one curve exists.
        int maxLegendLabelHeight = -1000000000,
            maxLegendLabelWidth  = -1000000000;

        for (int i = 0; i < noOfCurves; i++) {
          tempRect = PLAIN_FONT.getStringBounds(legend[i], frc);
          dim = (int)tempRect.getHeight();
          if (dim > maxLegendLabelHeight) maxLegendLabelHeight = dim;
          dim = (int)tempRect.getWidth();
          if (dim > maxLegendLabelWidth) maxLegendLabelWidth = dim;
        }

        int oneLegendWidth = LEGEND_LINE_LENGTH + 3 * LEGEND_GAP + maxLegendLabelWidth;

        // Determine how many legend labels fit into one row
        // (all rows will have equal length).
        int legendLabelsPerRow = (int)Math.floor((double)gWidth / oneLegendWidth);

        // Truncate all the labels if they do not fit into the whole screen width.
        int xLegend = 0;
        boolean shortenLegendLabels = false;
        // Not even one entry fits the plot width, so one entry per row is forced.
        if (legendLabelsPerRow == 0) {
          legendLabelsPerRow = 1;
          if (oneLegendWidth > g2DWidth - 2 * GRAPH_PADDING) {
            shortenLegendLabels = true;
            maxLegendLabelWidth = g2DWidth - 2 * GRAPH_PADDING - LEGEND_LINE_LENGTH - 3 * LEGEND_GAP;
            oneLegendWidth = g2DWidth - 2 * GRAPH_PADDING;
            // This offset is chosen so that, after the centring step below, the box starts exactly
            // GRAPH_PADDING from the left edge of the panel.
            xLegend = -gXPos - (gWidth - oneLegendWidth) / 2 + GRAPH_PADDING;
          } else {
            // Place the only legend entry as horizontally central as possible,
            // using as much horizontal space as necessary: the centring step below does it.
            xLegend = 0;
          } // Else.
        } // If.

        // For example, 5 curves with 2 per row give 3 rows.
        numRows = (int)Math.ceil((double)noOfCurves / legendLabelsPerRow);

        // There is a gap above each row and one below the last row. For 3 rows of 15 px labels: 4
        // * 4 + 45 = 61 px.
        int legendWidth = Math.min(legendLabelsPerRow, noOfCurves) * oneLegendWidth,
            legendHeight = (numRows + 1) * LEGEND_GAP + numRows * maxLegendLabelHeight;

        xLegend = xLegend + gXPos + (gWidth - legendWidth) / 2;
        int yLegend = g2DHeight - GRAPH_PADDING - legendHeight;

        g2D.setStroke(border);
        g2D.setPaint(BG_COLOUR);
        g2D.fillRect(xLegend, yLegend, legendWidth, legendHeight);
        g2D.setPaint(FG_COLOUR);
        g2D.drawRect(xLegend, yLegend, legendWidth, legendHeight);


        g2D.setStroke(curve);
        g2D.setFont(PLAIN_FONT);

        // Now simply draw the legend entries.
        int yLabel, yLine, x, y;
        int row = 0;
        int col = -1;
        for (int i = 0; i < noOfCurves; i++) {
          col++;
          // Entries wrap to a new row after legendLabelsPerRow entries.
          if (col> legendLabelsPerRow - 1) {
            // We move to the next row.
            row++;
            col = 0;
          } // If.

          // Now we know where to place the legend.

          x = xLegend + col * oneLegendWidth;
          y = yLegend + row * (maxLegendLabelHeight + LEGEND_GAP);


          // Fix space between edge of the legend and the line.
          x += 1 * LEGEND_GAP;

          // The sample line sits at mid-row, and the label baseline sits just above the row
          // bottom.
          yLine = y + 1 * LEGEND_GAP + maxLegendLabelHeight / 2 + 1;
          yLabel = y + 1 * LEGEND_GAP + maxLegendLabelHeight - 2;


          // Plot the legend label.
          g2D.setColor(curveColours[i]);
          g2D.drawLine(x, yLine, x + LEGEND_LINE_LENGTH, yLine);
          x += LEGEND_LINE_LENGTH + LEGEND_GAP;

          g2D.setPaint(FG_COLOUR);
          String lStr = legend[i];
          if (shortenLegendLabels) {
            // Let us see if we can still make the label reasonable, filling
            // it up with dots. Two cases must be distinguished.
            int delChars = 0;
            // The first pass swaps the last two characters for "...". Later passes drop four
            // characters and add "...", one character shorter each time. delChars is raised twice
            // on the first pass. When it reaches the original length, the label becomes a letter
            // counted from 'A' by curve index (curve 2 gives "C").
            while (PLAIN_FONT.getStringBounds(lStr, frc).getWidth() > maxLegendLabelWidth) {
              if (delChars == 0) {
                lStr = lStr.substring(0, lStr.length() - 2) + "...";
                delChars++;
              } else {
                if (delChars == legend[i].length()) {
                  lStr = Character.toString((char) (i + 65));
                  break;
                } else
                  lStr = lStr.substring(0, lStr.length() - 4) + "...";
              } // Else.
              delChars++;
            } // While.
          } // If.
          g2D.drawString(lStr, x, yLabel);


        } // For.

        // Adjust the available graph space.
        gHeight -= legendHeight;

      } // Else.


/* ***************************
 * GRAPH DRAWING             *
 * ***************************/

      // Compute corresponding scale factors.
      double xScale = (gWidth - 2 * paddingLength) / (xMax - xMin);
      // These map data units to pixels inside the box, less the padding on each side. For example,
      // width 500, padding 10 and range 0..40 give 12 px per unit.
      double yScale = (gHeight - 2 * paddingLength) / (yMax - yMin);

      // Now the actual drawing!

      // First black signs, isolines.

      g2D.setColor(FG_COLOUR);

      // Graph title.
      g2D.setFont(GRAPH_TITLE_FONT);
      g2D.drawString(title, gXPos + gWidth / 2 - (int)(graphTitleRectangle.getWidth() / 2.0), FRAME_PADDING +
              (int)graphTitleRectangle.getHeight());

      // Fill the graph region.
      g2D.setPaint(BG_COLOUR);
      g2D.fillRect(gXPos, gYPos, gWidth, gHeight);

      // Draw the border rectangle.
      g2D.setStroke(border);
      g2D.setPaint(FG_COLOUR);
      g2D.drawRect(gXPos, gYPos, gWidth, gHeight);

      // Dashed stroke for the grid lines of the graph.
      float gridMiterLimit = 3f;
      // The single dash value of 3 gives 3 px drawn and 3 px skipped. Grid lines start and end one
      // dash length past the tick marks so the two do not merge.
      float gridDash[] = { gridMiterLimit };
      BasicStroke grid = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND,
                                         gridMiterLimit, gridDash, 0);

      g2D.setFont(PLAIN_FONT);

      // Draw 'reduced' captions on the x axis.
      // We decide whether to draw all the captions depending on if they will overlap each other.
      int skipFactor = 0;
      double reqSpace = 1.4 * xMaxCaptionWidth;
      // Labels are spaced at least 1.4 caption widths apart, and the tick count must divide evenly
      // so the last tick keeps its label. With width 400, 20 intervals and 30 px captions, skip
      // factors 1 and 2 fail and 3 works, so every 4th tick is labelled.
      while (((double)gWidth / xLimit * (skipFactor + 1) < reqSpace) ||
             (Math.round((double)xLimit / (skipFactor + 1)) != (double)xLimit / (skipFactor + 1))) {
        skipFactor++;
        // When no such spacing exists, only the first and the last tick get labels.
        if (1 + skipFactor > (xLimit + 1) / 2.0) {
          skipFactor = xLimit - 1;
          break;
        }
      }
      // Now draw labels on the x axis with the appropriate scaling.
      int skipped = -1, x;
      for (int i = 0; i <= xLimit; i++) {
        // Ticks use the same padding offset as the curves, so the grid lines up with the data.
        x = (int)(gXPos + GRAPH_PADDING + i * xSpacing * xScale);
        // Draw a mark on the top border.
        g2D.setStroke(border);
        g2D.setPaint(FG_COLOUR);
        g2D.drawLine(x, gYPos + 1, x, gYPos + 1 + TICK_LENGTH);
        // Draw a mark on the bottom border.
        g2D.drawLine(x, gYPos - 1 + gHeight - TICK_LENGTH, x, gYPos - 1 + gHeight);
        // skipped cycles 0..skipFactor, and a label is drawn whenever it is 0.
        skipped ++;
        if (skipped > skipFactor)
          skipped = 0;
        if ((skipFactor == 0) || (skipped == 0)) {
          // Draw a label.
          String tmpStr = BackgroundWorker.format(xMin + i * xSpacing, 1, xDecimals);
          tempRect = PLAIN_FONT.getStringBounds(tmpStr, frc);
          g2D.drawString(tmpStr, x + 1 - (int)(tempRect.getWidth() / 2.0),
                  gYPos + gHeight + AXIS_CAPTION_GAP +
                  xMaxCaptionHeight);
        }
        // Draw the vertical dashed line inside the graph window.
        g2D.setStroke(grid);
        g2D.setColor(GRID_COLOUR);
        g2D.drawLine(x, gYPos + 1 + TICK_LENGTH + (int)gridMiterLimit, x,
                gYPos - 1 + gHeight - TICK_LENGTH - (int)gridMiterLimit);
      }

      // Now the same for the y axis.
// Draw 'reduced' captions on the y axis.
// We decide whether to draw all the captions depending on if they will overlap each other.
      skipFactor = 0;
      reqSpace = 1.4 * yMaxCaptionHeight;
      while (((double)gHeight / yLimit * (skipFactor + 1) < reqSpace) ||
             (Math.round((double)yLimit / (skipFactor + 1)) != (double)yLimit / (skipFactor + 1))) {
        skipFactor++;
        if (1 + skipFactor > (yLimit + 1) / 2.0) {
          skipFactor = yLimit - 1;
          break;
        }
      }
      // Now draw labels on the y axis with the appropriate scaling.
      skipped = -1;
      int y;
      for (int i = 0; i <= yLimit; i++) {
        // Y ticks are counted from the top, so tick i is labelled yMax - i * ySpacing.
        y = (int)(gYPos + GRAPH_PADDING + i * ySpacing * yScale);
        // Draw a mark on the west axis.
        g2D.setStroke(border);
        g2D.setPaint(FG_COLOUR);
        g2D.drawLine(gXPos + 1, y, gXPos + 1 + TICK_LENGTH, y);
        // Draw a mark on the east axis.
        g2D.drawLine(gXPos - 1 + gWidth - TICK_LENGTH, y, gXPos - 1 + gWidth, y);
        skipped ++;
        if (skipped > skipFactor)
          skipped = 0;
        if ((skipFactor == 0) || (skipped == 0)) {
          // Draw a label.
          String tmpStr = BackgroundWorker.format(yMax - i * ySpacing, 1, yDecimals);
          tempRect = PLAIN_FONT.getStringBounds(tmpStr, frc);
          g2D.drawString(tmpStr, (gXPos - AXIS_CAPTION_GAP - (int)(tempRect.getWidth())),
                  y - 1 + (int)(tempRect.getHeight() / 2.0));
        }
        // Draw a dashed horizontal line inside the graph window.
        g2D.setStroke(grid);
        g2D.setColor(GRID_COLOUR);
        g2D.drawLine(gXPos + 1 + TICK_LENGTH + (int)gridMiterLimit, y,
                     gXPos - 1 + gWidth - TICK_LENGTH - (int)gridMiterLimit, y);
      }

      // Draw the axis titles.
      g2D.setColor(FG_COLOUR);
      g2D.setFont(AXIS_LABEL_FONT);

      // First the x axis.
      g2D.drawString(axes[0], gXPos + gWidth / 2 - (int)(xAxisLabelRectangle.getWidth() / 2.0), gYPos + gHeight + AXIS_CAPTION_GAP +
                      xMaxCaptionHeight + AXIS_LABEL_GAP +
                      (int)xAxisLabelRectangle.getHeight());
      // Now the y axis.

      // Correction of the rotated label position.
      int yTransformCorr = -5;
      AffineTransform origTransform = g2D.getTransform();
      // After this rotation, drawing at (u, v) lands on screen at (v, -u). The negative first
      // coordinate centres the label along the plot height, and the second coordinate sets its
      // distance from the left edge.
      g2D.rotate(-Math.PI / 2, 0, 0);
      // Note that the zero point becomes the top left frame corner.
      g2D.drawString(axes[1], -gYPos - (int)((gHeight + yAxisLabelRectangle.getWidth()) / 2), FRAME_PADDING +
                      (int)yAxisLabelRectangle.getHeight() + yTransformCorr);
      // The original transform must be restored, or the curves would be drawn rotated.
      g2D.setTransform(origTransform);


      // Now draw the function graphs.
      g2D.setStroke(curve);
      // The y origin is the bottom of the box, so a larger value means a smaller screen y.
      int xOffset = gXPos + paddingLength, yOffset = gYPos + gHeight - paddingLength;
      for (int i = 0; i < noOfCurves; i++) {
        g2D.setColor(curveColours[i]);
        // Each segment joins point j to point j + 1. lastIdx is the last valid index, so j + 1
        // stays in range.
        for (int j = 0; j < lastIdx; j++)
          g2D.drawLine(xOffset + (int)((xValues[j] - xMin) * xScale),
                  yOffset - (int)((yValues[i][j] - yMin) * yScale),
                  xOffset + (int)((xValues[j + 1] - xMin) * xScale),
                  yOffset - (int)((yValues[i][j + 1] - yMin) * yScale));
      }


      // Saving is enabled only when painting gets this far.
      canBeSaved = true;


    } catch (Exception e) {

      // In the case the plotting cannot be performed, or some
      // other critical error happens.
      canBeSaved = false;

      try {

        final Graphics2D g2D = (Graphics2D)g;

        final int g2DWidth = getWidth(), g2DHeight = getHeight();

        // Create possibly slow rendering for graphics.
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);

        final FontRenderContext frc = g2D.getFontRenderContext();

        // Fix titles' bounds.
        final String errMsg1 = "An error occurred", errMsg2 = "during plotting!";
        Rectangle2D rect = GRAPH_TITLE_FONT.getStringBounds(errMsg1, frc);
        if (Color.LIGHT_GRAY.equals(PANEL_COLOUR))
          g2D.setColor(Color.DARK_GRAY);
        else
          g2D.setColor(Color.LIGHT_GRAY);
        g2D.setFont(GRAPH_TITLE_FONT);
        // Draw the first line.
        g2D.drawString(errMsg1, (int)((g2DWidth - rect.getWidth()) / 2.0), g2DHeight / 2 - 1);
        // Now the second line.
        rect = GRAPH_TITLE_FONT.getStringBounds(errMsg2, frc);
        g2D.setColor(Color.LIGHT_GRAY);
        g2D.drawString(errMsg2, (int)((g2DWidth - rect.getWidth()) / 2.0), g2DHeight / 2 + 1 + (int)rect.getHeight());

      } catch (final Exception ex) {
        EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
        // This is the last resort when even the error text cannot be drawn. It relies on the
        // top-level ancestor being a JFrame.
        eq.postEvent(new GFDisposeEvent((JFrame)this.getTopLevelAncestor(), ex, "Cannot plot graphs (" + ex.getMessage() + ")."));
      } // Catch.

    } // Catch.

    // Let the user know whether it is suitable to save the result.
    jMenuItemSaveGraph.setEnabled(canBeSavedToAFile());

  } //.PAINTCOMPONENT



  // This function will invoke the save dialog and save the
  // graph to the chosen file.
  private void showSaveDialogAndSaveGraph() {
    parentFrame.showSaveDialogAndSaveGraph(this);
  }

  // Copies the graph data to the clipboard. When the user pastes the
  // data to a spreadsheet, a TAB character serves as a column separator.
  private void copyDataToClipboard() {

    try {

      final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

      String cbData;

      // Header
      cbData = axes[0] + "\t";
      // With labels t and v and legends a and b, the header is "t", "v (a)" and "v (b)", separated
      // by tabs.
      for (int i = 0; i < noOfCurves; i++) {
        cbData += axes[1] + " (" + legend[i] + ")";
        if (i < noOfCurves - 1)
          cbData += "\t";
      }
      cbData += "\n";

      // Data
      for (int j = 0; j <= lastIdx; j++) {
        cbData += Double.toString(xValues[j]) + "\t";
        for (int i = 0; i < noOfCurves; i++) {
          cbData += Double.toString(yValues[i][j]);
          if (i < noOfCurves - 1)
            cbData += "\t";
        }
        // No newline follows the last row.
        if (j < lastIdx)
          cbData += "\n";
      }

      final StringSelection stringSelection = new StringSelection (cbData);
      clipboard.setContents(stringSelection, null);

    } catch (final Exception ex) {
      EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
      eq.postEvent(new GFDisposeEvent((JFrame)this.getTopLevelAncestor(), ex, "Could not copy data to clipboard (" + ex.getMessage() + ")."));
    }


  }


  // Constructor of the class.
  GraphPanel(
      double[] xVals,
      double[][] yVals,
      final int xAxisType,
      final int prefXTickCnt, // Preferred number of x ticks.
      final int prefYTickCnt, // Preferred number of y ticks.
      final String gTitle,
      final String axesLabels[],
      final String legendLabels[],
      final Color colours[],
      final ResultsFrame frame) throws Exception {

    super();

    addMouseListener(this);

    // Create the popup menu and its menu items with proper
    // settings of icons and accessible descriptions.
    jPopupMenu = new JPopupMenu();
    jMenuItemSaveGraph = new JMenuItem("Save graph");
    // The item stays disabled until the first paint succeeds.
    jMenuItemSaveGraph.setEnabled(false);
    jMenuItemSaveGraph.setIcon(Main.getIcon("save_graph.png"));
    jMenuItemSaveGraph.getAccessibleContext().setAccessibleDescription("Saves the graph as a bitmap image.");
    jMenuItemSaveGraph.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        showSaveDialogAndSaveGraph();
      }
    });
    jPopupMenu.add(jMenuItemSaveGraph);
    jMenuItemCopyDataToClipboard = new JMenuItem("Copy data to clipboard");
    jMenuItemCopyDataToClipboard.setIcon(Main.getIcon("copy_data.png"));
    jMenuItemCopyDataToClipboard.getAccessibleContext().setAccessibleDescription("Copies graph data to the clipboard so that it can be pasted to a spreadsheet or to another application.");
    jMenuItemCopyDataToClipboard.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        copyDataToClipboard();
      }
    });
    jPopupMenu.add(jMenuItemCopyDataToClipboard);


    if (frame != null) {
      // It is defined already.
      parentFrame = frame;
    } else {
      // Find the parent typed frame of this panel, if possible.
      final TypedFrame frm = findParentTypedFrame(this);
      if (frm == null) {
        throw new Exception("Cannot find root frame of the panel.");
      } else {
        if (frm.getFrameType() != TypedFrame.RESULTS_FRAME)
          throw new Exception("Cannot construct the graph panel on other than a results frame.");
        parentFrame = (ResultsFrame)frm;
      } // If.
     } // If.

    // DATA
    // At least two values are needed to plot a graph.
    final int valCnt = xVals.length;
    // This also rejects empty x arrays.
    if (valCnt < 2)
      throw new Exception("Not enough values to plot a graph.");
    // Reading yVals[0] below throws when there are no curves, so at least one curve exists from
    // here on.
    noOfCurves = yVals.length;
    // We will apply the assumption that all the arrays containing
    // function data for the graph have the same length.
    if (valCnt != yVals[0].length)
      throw new Exception("Lengths of arrays containing point coordinates are different.");

    // AXIS LABELS
    if (axesLabels.length != 2)
      throw new Exception("Incorrect number of axes labels.");
    // LEGEND
    if (legendLabels.length != noOfCurves)
      throw new Exception("Incorrect number of legend labels.");
    // COLOURS
    if (colours.length != noOfCurves)
      throw new Exception("Incorrect number of curve colours.");


    title = gTitle;
    axes = new String[2];
    axes[0] = axesLabels[0];
    axes[1] = axesLabels[1];
    // lastIdx is the index of the last point, not the point count.
    lastIdx = valCnt - 1;
    xValues = new double[valCnt];
    yValues = new double[noOfCurves][valCnt];
    legend = new String[noOfCurves];
    curveColours = new Color[noOfCurves];

    // The values are copied element by element, so later changes to the caller's arrays do not
    // reach the graph.
    for (int i = 0; i <= lastIdx; i++)
      xValues[i] = xVals[i];
    for (int i = 0; i < noOfCurves; i++) {
      legend[i] = legendLabels[i];
      curveColours[i] = colours[i];
      for (int j = 0; j <= lastIdx; j++)
        yValues[i][j] = yVals[i][j];
    }

    // Prepare graph parameters.
    int prefTickCnt = (prefXTickCnt > 1) ? prefXTickCnt : 10;
    // The x range comes from the first and last x values only, so x values are expected in
    // ascending order. A preferred tick count of 1 or less falls back to 10.
    double res[] = findAxisLayout(xValues[0], xValues[lastIdx], xAxisType, prefTickCnt);

    xMin = res[0];
    xMax = res[1];
    xSpacing = res[2];
    xDecimals = (int)res[3];

    // Finding the y axis limits is less straightforward.
    yMin = Double.MAX_VALUE;
    // The y extent is the overall minimum and maximum over every curve and every point.
    yMax = -Double.MAX_VALUE;
    for (int i = 0; i < noOfCurves; i++) {
      for (int j = 0; j <= lastIdx; j++) {
        final double val = yValues[i][j];
        if (val < yMin)
          yMin = val;
        if (val > yMax)
          yMax = val;
      }
    }

    prefTickCnt = (prefYTickCnt > 1) ? prefYTickCnt : 10;


    // Get the interval list.
    res = findAxisLayout(yMin, yMax, REAL_VALUES_ON_AXIS, prefTickCnt);
    yMin = res[0];
    yMax = res[1];
    ySpacing = res[2];
    yDecimals = (int)res[3];

  }

  // Finds the nearest parent TypedFrame of the given component.
  // Returns the parent frame or null if not found.
  private TypedFrame findParentTypedFrame(final Component c) {
    // The search climbs the parent chain and returns null once it passes the top.
    if (c == null) return null;
    if (c instanceof TypedFrame) return (TypedFrame)c;
    return findParentTypedFrame(c.getParent());
  }

  @Override
  public void mouseClicked(final MouseEvent e) {
    // Platforms differ in which mouse event reports the popup trigger, so pressed, released and
    // clicked all check it.
    showPopupMenuIfAppropriate(e);
  }

  @Override
  public void mousePressed(final MouseEvent e) {
    showPopupMenuIfAppropriate(e);
  }

  @Override
  public void mouseReleased(final MouseEvent e) {
    showPopupMenuIfAppropriate(e);
  }

  @Override
  public void mouseEntered(final MouseEvent e) {
  }

  @Override
  public void mouseExited(final MouseEvent e) {
  }

  // Shows the popup menu if the 'popupTrigger' question is true.
  private void showPopupMenuIfAppropriate(final MouseEvent e) {
    if (e.isPopupTrigger()) {
      jPopupMenu.show(e.getComponent(), e.getX(), e.getY());
    }
  }



} //.GRAPHPANEL
