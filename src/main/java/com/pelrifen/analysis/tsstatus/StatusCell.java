package com.pelrifen.analysis.tsstatus;

import com.pelrifen.analysis.tsdb.DataFlag;

import decodes.tsdb.CTimeSeries;
import decodes.tsdb.IntervalCodes;

import ilex.var.TimedVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Graphical status cell for table view.
 * The renderer sets the background color of the cell to show
 * whether the row is selected.
 * 
 */
public class StatusCell extends JPanel
{
	/**
	 * Per-slot status codes; paint draws them green, yellow (255,240,50), red and white.
	 */
	private static final int GREEN=0;
	private static final int YELLOW = 1;
	private static final int RED=2;
	private static final int MISSING = 3;
	/**
	 * A single MISSING slot, so a cell without samples paints one white bar.
	 */
	private int statuses[] = new int[1];
	private int total = 0;
	private CTimeSeries tseries;
	private boolean isIrregular = false;
	private Date from;
	private Date to;
	private int numWarnings = 0;
	
	/**
	 * Construct an 'empty' status cell. Used for rows in which no status
	 *  graphics have been loaded yet.
	 */
	StatusCell()
	{
		super();
		statuses[0] = MISSING;
		total = 0;
		tseries = new CTimeSeries(1,"","");
		
	}//constructor
	
	/**
	 * Irregular series get one status per sample. Regular series get one per interval slot from
	 * from to to, with gaps marked MISSING.
	 */
	StatusCell(CTimeSeries t, Date from, Date to)
	{
		super();
		this.from = from;
		this.to = to;
		tseries = t;
		
		// A null or empty series gives a single MISSING status; from and to are still kept for
		// paint.
		if ( t == null || t.size() == 0 )
		{
			statuses[0] = MISSING;
			total = 0;
			return;
		}
		//DECODES method for getting interval in seconds
		int intervalSeconds = IntervalCodes.getIntervalSeconds(t.getInterval());
		//Creates statuses Array for a given Time Series
		statuses = new int[t.size()];
		int divisions = t.size();
		
		//reset the number of errors/warnings
		numWarnings = 0;
		
		// A 0-second interval counts as irregular: statuses map one to one onto samples, and paint
		// places each one by its time.
		if( intervalSeconds == 0 )
		{
			isIrregular = true;
			for( int i = 0; i<divisions; i++ )
			{
				TimedVariable tv = t.sampleAt(i);
				//Sets status initially to Green i.e. good, then changes if needed.
				statuses[i] = GREEN;
				//Flag bits CL_WARNING_MASK are checked first, then VALUE_COLOR_MASK, then 0xf0000000
				int mask = tv.getFlags() & DataFlag.CL_WARNING_MASK;
				// Precedence runs 0xe00, then 0x70, then the top nibble. For example, flags 0x220
				// mask to 512 and turn yellow, and the 0x70 value 32 is never tested.
				if (mask == DataFlag.CL_RED_HIGH ||
				    mask == DataFlag.CL_RED_LOW	)
				{
					statuses[i] = RED;
					numWarnings++;
				}
				else if (mask == DataFlag.CL_YELLOW_HIGH ||
						mask == DataFlag.CL_YELLOW_LOW )
				{
					statuses[i] = YELLOW;
				}
				else if ((tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_HIGH ||
						(tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_LOW )
				{
					statuses[i] = RED;
					numWarnings++;
				}
				else if ((tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_HIGH ||
						(tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_LOW )
				{
					statuses[i] = YELLOW;
				}
				else if ((tv.getFlags() & 0xf0000000) == 0x40000000 )
				{
					statuses[i]  = MISSING;
				}
				
			}
		}
		else
		{
			//stores from in seconds rather than ms
			long fromTime = from.getTime()/1000;
			
			int count = 0;
			TimedVariable tv = t.sampleAt(0);
			
			//fill in missing statuses at beginning
			while (tv.getTime().after(new Date((fromTime+count*(long)intervalSeconds+intervalSeconds/2)*1000)))
			{
				// Each added slot grows divisions by one so every sample still gets a slot; the
				// array is copied each time.
				divisions++;
				int[] temp = new int[divisions];
				for( int i = 0; i<count; i++)
				{
					temp[i] = statuses[i];
				}
				statuses = temp;
				statuses[count] = MISSING;
				count++;
			}//while
			
			//index of the current sample; count is the index of the current status
			int sample = 0;
			// count - sample and divisions - t.size() both rise by one per missing slot, so the
			// loop stops just after the last sample.
			while (count < divisions)
			{
				tv = t.sampleAt(sample);
				
				//Mark missing intervals before this sample
				while( tv.getTime().after(new Date((fromTime+count*(long)intervalSeconds+intervalSeconds/2)*1000)) )
				{
					statuses[count] = StatusCell.MISSING;
					divisions++;
					count++;
					int temp[] = new int[divisions];
					for( int i = 0; i<count; i++ )
					{
						temp[i] = statuses[i];
					}
					statuses = temp;				
				}//while
				
				statuses[count] = GREEN;
				int mask = tv.getFlags() & DataFlag.CL_WARNING_MASK;
				if (mask == DataFlag.CL_RED_HIGH ||
					mask	== DataFlag.CL_RED_LOW)
				{
					statuses[count]=RED;
					numWarnings++;
				}
				else if (mask == DataFlag.CL_YELLOW_HIGH ||
						mask == DataFlag.CL_YELLOW_LOW)
				{
					statuses[count]=YELLOW;
				}
				else if((tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_HIGH ||
						(tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_RED_LOW)
				{
					statuses[count] = RED;
					numWarnings++;
				}
			
				else if((tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_HIGH ||
						(tv.getFlags() & DataFlag.VALUE_COLOR_MASK) == DataFlag.VWL_YELLOW_LOW)
				{
					statuses[count] = YELLOW;
				}
				else if((tv.getFlags() & 0xf0000000) == 0x40000000)
				{
					statuses[count] = MISSING;
				}
			
				count++;
				sample++;
			}//while 
			
			//fill in missing statuses at end
			while (to.after(new Date((fromTime+count*(long)intervalSeconds+intervalSeconds/2)*1000)))
			{
				divisions++;
				int temp[] = new int[divisions];
				for( int i = 0; i<count; i++)
				{
					temp[i] = statuses[i];
				}
				statuses = temp;
				statuses[count] = MISSING;
				count++;
			}//while
			int total = statuses.length;
		}//else for irregularity
		
	}//Constructor on CTS's
	
	public void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(Color.black);
		//Outer border that comes around the status cell
		g.fillRect(2, 2, this.getWidth()-4,this.getHeight()-4);
		if (isIrregular)
		{
			
			g.setColor(Color.WHITE);
			g.fillRect(3, 3, (this.getWidth()-6), this.getHeight()-6);
			// Pixels per minute of the window: a 206-pixel cell over 24 hours gives 200/1440 ≈
			// 0.139.
			double ratio = (double)(this.getWidth()-6) / (double)( (to.getTime()-from.getTime())/1000/60 );
			for (int i = 0; i<statuses.length; i++)
			{
				//Set Colors accordingly
				if( statuses[i] == GREEN )
					g.setColor(Color.GREEN);
				if( (statuses[i] == YELLOW) )
					g.setColor(new Color(255,240,50));
				else if( statuses[i] == RED)
					g.setColor(Color.RED);
				else if (statuses[i] == MISSING )
					g.setColor(Color.white);
				
				//gets the positions in pixels of the beginning of the timed variable of the time series
				int tvPos = (int)(((long)(ratio*((tseries.sampleAt(i).getTime().getTime()-from.getTime())/1000/60)))) +3;
				
				//Draw a 4 pixel wide tick, or a 1 pixel wide one if it would run into the right border
				if (tvPos + 4 < this.getWidth() - 3)
					g.fillRect( tvPos, 3, 4, (this.getHeight() - 6) );
				else
					g.fillRect( tvPos, 3, 1, (this.getHeight() - 6) );
			}
		}
		else
		{
			//Set Original Background Color to Green
			g.setColor(Color.green);
			//Need to allow for room for the top and bottom border
			g.fillRect( 3, 3, (this.getWidth()-6), (this.getHeight()-6) );
			
			for ( int i = 0; i<statuses.length; i++ )
			{
				boolean set = false;
				int current = 0;
				int count = 0;
				// Each slot gets equal width: 200 inner pixels over 48 slots is about 4.17 pixels
				// each.
				double ratio = (double)(this.getWidth()-6)/(double)statuses.length;
				if (statuses[i] == YELLOW)
				{
					g.setColor(new Color(255, 240, 50));
					set = true;
					count++;
					current = YELLOW;
				}
				else if (statuses[i] == RED)
				{
					g.setColor(Color.RED);
					set = true;
					count++;
					current = RED;
				}
				else if (statuses[i] == MISSING)
				{
					g.setColor(Color.white);
					set = true;
					count++;
					current = MISSING;
				}
				// A run of equal non-green statuses is drawn as one rectangle; green needs no
				// drawing because the background is already green.
				if( set )
				{
					i++;
					while (i<statuses.length && statuses[i] == current)
					{
						count++;
						i++;
					}
					int start = (int)((double)(i-count) *ratio);
					int end = (int)((double)(i)*ratio);
					
					//Sometimes can make the inner width 0 which does not show the status at all
					if( end == start ) end++;
					int width = end - start;
					g.fillRect(  start+3, 3, width ,this.getHeight()-6 );
					// i now points past the run, so step back once because the for loop advances
					// it again.
					if( i<statuses.length )
						i--;
				}
			}//for
		}//else
	}//paint function
	
	/**
	 * In a JTable, the renderer is shared. This means that the same instance
	 * is used for painting all the rows. For proper selection support, each
	 * object that is ever rendered must implement this method.
	 */
	public static class StatusRenderer extends JPanel implements TableCellRenderer
	{
		/**
		 * Get the renderer component for the JTable given a specific row.
		 */
		public Component getTableCellRendererComponent(JTable table, Object obj,
			boolean isSelected, boolean hasFocus, int row, int column)
		{
			// obj is the StatusCell from model column 4. The cell itself is the renderer
			// component, so each row paints its own panel.
			StatusCell sc = (StatusCell)obj;
			
			// Unselected color is table background. Selected color is table 
			// selected background color.
			if (!isSelected)
			{
				if (sc != null)
					sc.setBackground(table.getBackground());
			} else {
				if (sc != null)
					sc.setBackground(table.getSelectionBackground());
			}
			
			return sc;
		}
	
	}//class StatusRenderer
	
	/**
	 * Return the number of warnings/errors for the status bar
	 * @return the number of samples with a red status
	 */
	public int getNumWarnings()
	{
		return numWarnings;
	}
	
	
}//class StatusCell
