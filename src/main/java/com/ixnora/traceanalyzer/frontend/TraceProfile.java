/*
 * Draws a profile of each statement's total elapsed time, CPU, physical reads and consistent reads
 * into a small off-screen image, then stretches that image to fill the panel. Callers pass the
 * statements in with setSqlList and then call setRender, which recomputes the per-metric maxima
 * from that list and repaints. Because paint relies on those maxima, a list set without a later
 * setRender is drawn against the old ones. Only each statement's TOTAL statistic feeds both the
 * maxima and the bar lengths.
 */
package com.ixnora.traceanalyzer.frontend;

import com.ixnora.traceanalyzer.parser.Statistic;
import com.ixnora.traceanalyzer.parser.TraceSQL;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * TraceProfile class produces a 'bumble bee' style profile of SQL's in a trace
 * file. Every SQL gets one row of bars mirrored around the centre of the
 * image: one bar each for elapsed time, CPU, physical reads and consistent
 * reads, scaled against the largest value of that metric. The longest bar is
 * drawn first so the shorter ones stay visible on top of it.
 */
public class TraceProfile extends JPanel {

    private static final Color cReadsColor = new Color(238, 7, 167);
    private static final Color cpuColor = new Color(0, 200, 0);
    private static final Color elapsedColor = new Color(200, 0, 0);
    private static final Color physicalColor = new Color(0, 0, 150);
    
    private List <? extends TraceSQL> sqlList = null;
    private int width = 1;
    private int height = 1;
    /**
     * Nothing but the white background is painted until setRender(true) has been called.
     */
    private boolean render = false;
    /**
     * Largest TOTAL value of each metric across sqlList; setRender fills these after init resets
     * them, and paint divides half the image width by them.
     */
    private long maxElapsed = 0;
    private long maxCPU = 0;
    private long maxPhysical = 0;
    private long maxCReads = 0;
    /**
     * Pixels per unit of each metric, recomputed on every paint from the maxima.
     */
    private double elapsedRatio = 0;
    private double cpuRatio = 0;
    private double physicalRatio = 0;
    private double cReadsRatio = 0;
    
    /**
     * Creates an instance of TraceProfile
     */
    public TraceProfile() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Initialize internal structures.
     */
    private void init() {
        maxElapsed = 0;
        maxCPU = 0;
        maxPhysical = 0;
        maxCReads = 0;
        elapsedRatio = 0;
        cpuRatio = 0;
        physicalRatio = 0;
        cReadsRatio = 0;
    }
    
    
    private void jbInit() throws Exception {
        setBackground(Color.white);
    }
    
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        height = this.getHeight();
        width = this.getWidth();
        
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        //
        // Fill the background white before doing anything else
        //
        g2.setPaint(Color.white);
        g2.fillRect(0, 0, width, height);

        if (render && sqlList != null && sqlList.size() > 0) {
            // The off-screen image is always 100 pixels wide and 4 pixels high per statement,
            // whatever the panel size; the final transform stretches it to fit.
            BufferedImage img = new BufferedImage(100, sqlList.size() * 4, BufferedImage.TYPE_INT_RGB);

            Graphics2D g2d = (Graphics2D) img.getGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int imageWidth = img.getWidth();
            int imageHeight = img.getHeight();

            //
            // Fill the image background w ith white
            //
            g2d.setPaint(Color.white);
            g2d.fillRect(0, 0, imageWidth, imageHeight);
            
            
            // Bars are mirrored around the centre of the image, so the
            // width of the image is divided by 2 to get maximum width allowed per profile.
            
            elapsedRatio = ((double) imageWidth / 2) / maxElapsed;
            cpuRatio = ((double) imageWidth / 2) / maxCPU;
            physicalRatio = ((double) imageWidth / 2) / maxPhysical;
            cReadsRatio = ((double) imageWidth / 2) / maxCReads;
            
            // The image height is exactly 4 per statement, so this step is always 4 and each
            // statement gets its own 4 pixel band.
            double verticalStep = Math.ceil( (double) imageHeight / sqlList.size());

            int currentStep = 0;
            for (TraceSQL sql : sqlList) {
                List<ValueSorter> sorter = new ArrayList<ValueSorter>();
                //
                // Calculate the ratio of values - we should get a max width less than half of image in pixels
                //

                Statistic currentStat = sql.getStatistics().get( TraceSQL.Stat.TOTAL);
                sorter.add(new ValueSorter(  TraceSQL.StatMetric.ELAPSED, (int) Math.ceil(currentStat.getElapsed() * elapsedRatio) ) );
                sorter.add(new ValueSorter(  TraceSQL.StatMetric.CPU, (int) Math.ceil(currentStat.getCpu() * cpuRatio) ));
                sorter.add(new ValueSorter(  TraceSQL.StatMetric.PHYSICAL, (int) Math.ceil(currentStat.getPhysical() * physicalRatio) ));
                sorter.add(new ValueSorter(  TraceSQL.StatMetric.CONSISTENT, (int) Math.ceil(currentStat.getCreads() * cReadsRatio) ));
                
                // Reverse order puts the longest bar first, so the shorter bars are painted over
                // it. Equal lengths keep their insertion order because the sort is stable.
                Collections.sort(sorter, Collections.reverseOrder());
                
                for(ValueSorter vs : sorter) {
                    switch(vs.getStat() ) {
                        case ELAPSED: drawProfile(g2d, elapsedColor, vs.getValue(), imageWidth/2, currentStep, (int) Math.ceil(verticalStep)); break;
                        case CPU: drawProfile(g2d, cpuColor, vs.getValue(), imageWidth/2, currentStep, (int) Math.ceil(verticalStep)); break;
                        case PHYSICAL: drawProfile(g2d, physicalColor, vs.getValue(), imageWidth/2, currentStep, (int) Math.ceil(verticalStep)); break;
                        case CONSISTENT: drawProfile(g2d, cReadsColor, vs.getValue(), imageWidth/2, currentStep, (int) Math.ceil(verticalStep)); break;
                    }
                }

                // The compound assignment narrows the double step back to int.
                currentStep += verticalStep;
            }
            
            //
            // Now scale the image up to fit the display
            //
            AffineTransform transform = new AffineTransform();
            // The scale factors map the 100 by 4n image onto the panel's current width and height,
            // so bars stretch horizontally and rows grow vertically.
            transform.scale(((double) this.width / imageWidth), ((double) this.height / imageHeight));
            
            // The transform is applied to the panel's Graphics, so the image drawn at the origin
            // is scaled by it.
            g2.transform(transform);
            g2.drawImage(img, 0, 0, this);
        }
    }
    
    private void drawProfile(Graphics2D g, Color c, int distance, int center, int yPosition, int thickness) {
        g.setPaint(c);
        // The right half runs from the centre outward and the left half ends at the centre, giving
        // a bar 2 times distance wide that is symmetric about it.
        g.fillRect(center, yPosition, distance, thickness);
        g.fillRect(center-distance, yPosition, distance, thickness);
        
    }
    
    public void setRender(boolean render) {
        // The maxima are zeroed first so that values from a previous list do not carry over.
        init();
        this.render = render;
        if(sqlList != null) {
            for(TraceSQL sql : sqlList) {
                // Each metric's maximum is taken on its own, so bars of different colours are each
                // scaled to their own metric rather than to a common one.
                maxElapsed = maxElapsed < sql.getStatistics().get(TraceSQL.Stat.TOTAL).getElapsed()?sql.getStatistics().get(TraceSQL.Stat.TOTAL).getElapsed():maxElapsed;
                maxCPU = maxCPU < sql.getStatistics().get(TraceSQL.Stat.TOTAL).getCpu()?sql.getStatistics().get(TraceSQL.Stat.TOTAL).getCpu():maxCPU;
                maxPhysical = maxPhysical < sql.getStatistics().get(TraceSQL.Stat.TOTAL).getPhysical()?sql.getStatistics().get(TraceSQL.Stat.TOTAL).getPhysical():maxPhysical;
                maxCReads = maxCReads < sql.getStatistics().get(TraceSQL.Stat.TOTAL).getCreads()?sql.getStatistics().get(TraceSQL.Stat.TOTAL).getCreads():maxCReads;
            }
        }
        repaint();
    }
    
    public void setSqlList(List<? extends TraceSQL> sqlList) {
        // This only stores the list; the maxima and the drawing change only after the next
        // setRender.
        this.sqlList = sqlList;
    }
    
    /**
     * Pairs a metric with its bar length in pixels so the four bars of a row can be ordered by
     * length.
     */
    private class ValueSorter implements Comparable {
        TraceSQL.StatMetric stat = null;
        Integer value = null;
        
        public ValueSorter(TraceSQL.StatMetric stat, Integer value) {
            this.stat = stat;
            this.value = value;
        }
        
        /**
         * Compares by pixel length alone; the metric plays no part in the ordering.
         */
        public int compareTo(Object obj) {
            return value.compareTo(((ValueSorter) obj).getValue());
        }
        
        public TraceSQL.StatMetric getStat() {
            return stat;
        }
        
        public Integer getValue() {
            return value;
        }
    }
}
