/*
 * Draws a table cell as a row of up to four icons, one for each performance metric, taken from a
 * map held in the cell value. The constructor loads twenty images from the class path once.
 * getTableCellRendererComponent then clears this same panel and reads the ELAPSED, CPU, PHYSICAL
 * and CONSISTENT ratings from the map. For each rating from 1 to 5 it adds a label with the
 * matching star, circle, triangle or polygon image. Because one panel serves every cell, each call
 * rebuilds its children from scratch.
 */
package com.ixnora.traceanalyzer.renderers;

import com.ixnora.traceanalyzer.parser.TraceSQL;

import java.awt.Color;
import java.awt.Component;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 *  Renders Sql Rating information
 */
public class RatingRenderer extends JPanel implements TableCellRenderer
{
    /**
     * Star images for ELAPSED ratings 1 to 5, filled by jbInit; each stays null until it is
     * loaded.
     */
    ImageIcon   star1 = null;
    ImageIcon   star2 = null;
    ImageIcon   star3 = null;
    ImageIcon   star4 = null;
    ImageIcon   star5 = null;

    /**
     * Circle images for CPU ratings 1 to 5.
     */
    ImageIcon   circle1 = null;
    ImageIcon   circle2 = null;
    ImageIcon   circle3 = null;
    ImageIcon   circle4 = null;
    ImageIcon   circle5 = null;

    /**
     * Triangle images for PHYSICAL ratings 1 to 5.
     */
    ImageIcon   triangle1 = null;
    ImageIcon   triangle2 = null;
    ImageIcon   triangle3 = null;
    ImageIcon   triangle4 = null;
    ImageIcon   triangle5 = null;

    /**
     * Polygon images for CONSISTENT ratings 1 to 5.
     */
    ImageIcon   polygon1 = null;
    ImageIcon   polygon2 = null;
    ImageIcon   polygon3 = null;
    ImageIcon   polygon4 = null;
    ImageIcon   polygon5 = null;
    private JLabel jLabel1 = new JLabel();

    public RatingRenderer()
    {
        // An exception from jbInit is printed and construction goes on, so any icon not yet loaded
        // keeps its null value, and a cell with that rating shows an empty label.
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // Fresh labels are created on each call so no icon from an earlier cell carries over, and
        // a metric whose label is never added takes no space.
        JLabel  stars   = new JLabel();
        JLabel  circles = new JLabel();
        JLabel  triangles = new JLabel();
        JLabel  polygons = new JLabel();
        Map     entry   = null;

        // The panel is shared by every cell; without clearing it, labels from earlier rows would
        // pile up.
        removeAll();

        //assume its a map
        entry   = (Map) value;

        // The value must be a Map whose four metric keys each hold an Integer: a missing key makes
        // the unboxing throw NullPointerException, and a non-map value throws ClassCastException.
        // For example, ELAPSED=3, CPU=0, PHYSICAL=5, CONSISTENT=1 shows star3, then triangle5,
        // then polygon1, left to right under the panel's default flow layout.
        switch((Integer) entry.get(TraceSQL.StatMetric.ELAPSED))
        {
            case 1:
            {
                stars.setIcon(star1);
                add(stars);
                break;
            }
            case 2:
            {
                stars.setIcon(star2);
                add(stars);
                break;
            }
            case 3:
            {
                stars.setIcon(star3);
                add(stars);
                break;
            }
            case 4:
            {
                stars.setIcon(star4);
                add(stars);
                break;
            }
            case 5:
            {
                stars.setIcon(star5);
                add(stars);
                break;
            }
            // A rating outside 1 to 5 adds no label, so that metric is left out of the cell.
            default:
            {
                break;
            }
        }

        // CPU ratings map to circles, placed after any star.
        switch((Integer) entry.get(TraceSQL.StatMetric.CPU))
        {
            case 1:
            {
                circles.setIcon(circle1);
                add(circles);
                break;
            }
            case 2:
            {
                circles.setIcon(circle2);
                add(circles);
                break;
            }
            case 3:
            {
                circles.setIcon(circle3);
                add(circles);
                break;
            }
            case 4:
            {
                circles.setIcon(circle4);
                add(circles);
                break;
            }
            case 5:
            {
                circles.setIcon(circle5);
                add(circles);
                break;
            }
            default:
            {
                break;
            }
        }

        // PHYSICAL ratings map to triangles.
        switch((Integer) entry.get(TraceSQL.StatMetric.PHYSICAL))
        {
            case 1:
            {
                triangles.setIcon(triangle1);
                add(triangles);
                break;
            }
            case 2:
            {
                triangles.setIcon(triangle2);
                add(triangles);
                break;
            }
            case 3:
            {
                triangles.setIcon(triangle3);
                add(triangles);
                break;
            }
            case 4:
            {
                triangles.setIcon(triangle4);
                add(triangles);
                break;
            }
            case 5:
            {
                triangles.setIcon(triangle5);
                add(triangles);
                break;
            }
            default:
            {
                break;
            }
        }

        // CONSISTENT ratings map to polygons, added last, so they sit rightmost.
        switch((Integer) entry.get(TraceSQL.StatMetric.CONSISTENT))
        {
            case 1:
            {
                polygons.setIcon(polygon1);
                add(polygons);
                break;
            }
            case 2:
            {
                polygons.setIcon(polygon2);
                add(polygons);
                break;
            }
            case 3:
            {
                polygons.setIcon(polygon3);
                add(polygons);
                break;
            }
            case 4:
            {
                polygons.setIcon(polygon4);
                add(polygons);
                break;
            }
            case 5:
            {
                polygons.setIcon(polygon5);
                add(polygons);
                break;
            }
            default:
            {
                break;
            }
        }

        // The panel itself is returned; the table paints it and then reuses it for the next cell.
        return this;
    }

    /**
     * Loads all twenty icons through the class loader, so the images/ paths resolve from the class
     * path root rather than relative to this package.
     */
    private void jbInit() throws Exception
    {
        ClassLoader cl=getClass().getClassLoader();
        star1       = new ImageIcon(cl.getResource("images/star1.png"));
        star2       = new ImageIcon(cl.getResource("images/star2.png"));
        star3       = new ImageIcon(cl.getResource("images/star3.png"));
        star4       = new ImageIcon(cl.getResource("images/star4.png"));
        star5       = new ImageIcon(cl.getResource("images/star5.png"));

        circle1     = new ImageIcon(cl.getResource("images/circle1.png"));
        circle2     = new ImageIcon(cl.getResource("images/circle2.png"));
        circle3     = new ImageIcon(cl.getResource("images/circle3.png"));
        circle4     = new ImageIcon(cl.getResource("images/circle4.png"));
        circle5     = new ImageIcon(cl.getResource("images/circle5.png"));

        triangle1   = new ImageIcon(cl.getResource("images/triangle1.png"));
        triangle2   = new ImageIcon(cl.getResource("images/triangle2.png"));
        triangle3   = new ImageIcon(cl.getResource("images/triangle3.png"));
        triangle4   = new ImageIcon(cl.getResource("images/triangle4.png"));
        triangle5   = new ImageIcon(cl.getResource("images/triangle5.png"));

        polygon1   = new ImageIcon(cl.getResource("images/polygon1.png"));
        polygon2   = new ImageIcon(cl.getResource("images/polygon2.png"));
        polygon3   = new ImageIcon(cl.getResource("images/polygon3.png"));
        polygon4   = new ImageIcon(cl.getResource("images/polygon4.png"));
        polygon5   = new ImageIcon(cl.getResource("images/polygon5.png"));

        // The background stays white for every cell, selected or not, as isSelected is never read.
        setBackground(Color.white);
    }
}
