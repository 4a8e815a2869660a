import java.util.Vector;

/**
 * A table of high scores. Allows loading and saving of values,
 * and common queries.
 */
public final class ScoreTable
{
    public static int getDefaultLimit()
    {
        return 0;
    }

    public static int getDefaultCount()
    {
        return 0;
    }

    static class Entry
    {
        public int score;
        public int level;
    }

    /**
     * Creates a table filled with empty entries.
     * @param count the number of entries
     */
    public ScoreTable( final int count )
    {
        size = count;
        entries.removeAllElements();
        entries.setSize( size );

        final Entry defaultEntry = new Entry()
        {
            {
                score = 0;
                level = 0;
            }
        };

        for( int x = 0; x < size; ++x )
        {
            entries.insertElementAt( defaultEntry, x );
        }
    }

    /**
     * Update the table with a new high score. Re-orders table if necessary. 
     * @param newScore The score to add
     * @param newLevel The level reached with it
     */
    public final void insertEntry( final int newScore, final int newLevel )
    {
       final Entry newEntry = new Entry()
       {
           {
               score = newScore;
               level = newLevel;
           }
       };

       Entry thisEntry = null;

       for( int x = 0; x < size; ++x )
       {
           thisEntry = (Entry)entries.elementAt( x );
           if( thisEntry.score < newEntry.score )
           {
               for( int y = size - 1; y > x; --y )
               {
                   thisEntry = (Entry)entries.elementAt( y-1 ); 
                   entries.setElementAt( thisEntry, y );
               }

               entries.setElementAt( newEntry, x );
               break;
           }
       }
    }

    /**
     * Save every entry to storage
     */
    public final void saveAll()
    {
        Entry thisEntry = null;

        for( int x = 0; x < size; ++x )
        {
            thisEntry = (Entry)entries.elementAt( x );
            if( thisEntry != null )
            {
                try
                {
	                ScoreClient.saveScore( x + 1, thisEntry.score, thisEntry.level );
                }
                catch ( Exception e )
                {
                	
                }
            }
        }
    }

    /**
     * Load the score list from storage
     */
    public final void loadAll()
    {
        Entry newEntry = null;

        String thisValue = null;

        for( int x = 0; x < size; ++x )
        {
            try
            {
                if ( ( thisValue = ScoreClient.loadScore( x + 1 ) ) != null && thisValue.length() > 0 )
                {
	                final int parsedLevel = Integer.parseInt( thisValue.substring( 0, thisValue.indexOf( ":" ) ) );
	                final int parsedScore = Integer.parseInt( thisValue.substring( thisValue.indexOf( ":" ) + 1 ) );
	
	                newEntry = new Entry()
	                {
	                    {
	                        score = parsedScore;
	                        level = parsedLevel;
	                    }
	                };
                }
                else
                {
                	newEntry = new Entry()
	                {
	                    {
	                        score = 0;
	                        level = 0;
	                    }
	                };
                }

                entries.setElementAt( newEntry, x );
            }
            catch ( Exception e )
            {
            }
        }
    }

    /**
     * Returns the highest score in the table
     * @return The highest score in the table
     */
    public final int getMaxScore()
    {
        Entry thisEntry = (Entry)entries.elementAt( 0 );
        int highest = 0;

        for( int x = 0; x < size; ++x )
        {
            if( ( thisEntry = (Entry)entries.elementAt( x ) ) != null && thisEntry.score > highest )
            {
                highest = thisEntry.score;
            }
        }

        return highest;
    }

    /**
     * Returns the highest level in the table
     * @return The highest level in the table
     */
    public final int getMaxLevel()
    {
        Entry thisEntry = (Entry)entries.elementAt( 0 );
        int highest = 0;

        for( int x = 0; x < size; ++x )
        {
            if( ( thisEntry = (Entry)entries.elementAt( x ) ) != null && thisEntry.level > highest )
            {
                highest = thisEntry.level;
            }
        }

        return highest;
    }

    public int size;
    public Vector entries = new Vector();
}
