/*
 * Persists game data in the RMS record store "Settings": seven profile slots, one high-score table
 * and three single-byte values. Every public method first calls initRecords, which opens the store
 * (creating it if absent) and seeds it when it is empty. The method then reads or writes one
 * record by id and finally calls closeStore, so each call opens and closes the store anew. Record
 * layout: ids 1–7 hold profiles (UTF name plus int level), id 8 holds seven name/score pairs, 9
 * and 10 hold option bytes, and 11 holds the level reached. Every failure is swallowed: loads
 * return defaults and saves are skipped.
 */
package lorlario;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class SettingsStore {
    
    /**
     * Shared by all methods. It is non-null only between initRecords and closeStore.
     */
    private static RecordStore store = null;
    
    /**
     * Sets the number of profile records and of score pairs. The score record id is SLOT_COUNT + 1
     * = 8, and the literal ids 9–11 used below assume this value is 7.
     */
    public static final int SLOT_COUNT = 7;
    
    /**
     * Writes the name as UTF and then the level as an int. If an IOException occurs, it returns
     * the one-byte array instead.
     */
    private static byte[] serialize( ProfileEntry pe ) {
        byte[] blockbuf = { (byte)0 };
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( baos );
            dos.writeUTF( pe.name );
            dos.writeInt( pe.level );
            dos.close();
            blockbuf = baos.toByteArray();
        } catch( IOException exc ) { }
        
        return blockbuf;
    }
    
    private static void initRecords() {
        // If opening or seeding fails, the exception is dropped and store may stay null. The
        // caller's getRecord/setRecord then throws inside its own catch, so loads return their
        // defaults.
        try {
            if( store == null ) {
                store = RecordStore.openRecordStore( "Settings", true );
            }
            
            // Seeding runs only on a store with no records. The order of the addRecord calls sets
            // the ids 1 to 11 that the other methods read and write.
            if( store.getNumRecords( ) == 0 ) {
                /* Profiles */
                byte[] eb = serialize( new ProfileEntry() );
                
                // Seven identical default profiles, ids 1 to 7.
                for( int i = 0; i != SLOT_COUNT; i++ ) {
                    store.addRecord( eb, 0, eb.length );
                }
                
                /* High scores*/
                byte[] blockbuf = { (byte)0 };
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                DataOutputStream dos = new DataOutputStream( baos );
                
                String soldier_name = "--------";
                int rank = 0;
                // Seven placeholder name/rank-0 pairs are written into a single record, id 8.
                for( int i = 0; i != SLOT_COUNT; i++ ) {
                    dos.writeUTF( soldier_name );
                    dos.writeInt( rank );
                }
                dos.close();
                blockbuf = baos.toByteArray();
                store.addRecord( blockbuf , 0, blockbuf.length );
                
                
                /* record 9 - option byte, initially 1 */
                byte[] blockbuf_s9 = { (byte)1 };
                // The same one-byte array seeds both record 9 and record 10 with 1.
                store.addRecord( blockbuf_s9, 0, blockbuf_s9.length );
                
                /* record 10 - option byte, initially 1 */
                store.addRecord( blockbuf_s9, 0, blockbuf_s9.length );
                
                /* record 11 - highest level reached, initially 0 */
                byte[] blockbuf_s0 = { (byte)0 };
                store.addRecord( blockbuf_s0, 0, blockbuf_s0.length );
                
            }
        } catch( Exception e ) {
        }
    }
    
    /**
     * n is a zero-based slot (0 to 6) stored at record n+1, so slot 0 is record 1. On failure the
     * default entry is returned; if readUTF succeeds but readInt fails, the returned entry has the
     * stored name with level 1.
     */
    public static ProfileEntry loadEntry( int n ) {
        initRecords();
        ProfileEntry pe = new ProfileEntry();
        try {
            byte[] buf = store.getRecord( n + 1 );
            DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf ) );
            pe.name = dis.readUTF();
            pe.level = dis.readInt();
            dis.close();
        } catch( Exception exc ) {
        }
        
        closeStore();
        
        return pe;
    }
    
    /**
     * Uses the same slot-to-record mapping as loadEntry: slot n overwrites record n+1.
     */
    public static void saveEntry( int n, ProfileEntry pe ) {
        initRecords();
        try {
            byte[] eb = serialize( pe );
            store.setRecord( n + 1, eb, 0, eb.length );
        } catch( Exception exc ) {
        }
        
        closeStore();
    }
    
    private static void closeStore() {
        try {
            if( store != null ) {
                store.closeRecordStore();
                store = null;
            }
        }
        catch( Exception e ) {
        }
    }
    
    /**
     * Returns alternating String and Integer elements: 14 elements after a full read, fewer if
     * reading stops partway, and empty if the record cannot be read.
     */
    public static Vector loadScores( ) {
        initRecords();
        Vector res = new Vector();
        
        try {
            byte[] buf = store.getRecord( SLOT_COUNT + 1);
            DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf ) );
            for( int i = 0; i != SLOT_COUNT; i++ ) {
                String s = dis.readUTF( );
                Integer score = new Integer( dis.readInt() );
                res.addElement( s );
                res.addElement( score );
            }
            dis.close();
        } catch( Exception exc ) {
        }
        
        closeStore();
        
        return res;
    }
    
    
    /**
     * v must be laid out like the result of loadScores: a String at index 2i and an Integer at
     * 2i+1, with at least 14 elements. After an IOException, the one-byte placeholder is what gets
     * written to record 8.
     */
    public static void saveScores( Vector v ) {
        initRecords();
        byte[] blockbuf = { (byte)0 };
        
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream( baos );
            for( int i = 0; i != SLOT_COUNT; i++ ) {
                String name = (String)v.elementAt( i*2 );
                int score = ((Integer)v.elementAt( i*2 + 1 )).intValue();
                dos.writeUTF( name );
                dos.writeInt( score );
            }
            dos.close();
            blockbuf = baos.toByteArray();
        } catch( IOException exc ) { }
        
        /* Commit changes */
        try {
            store.setRecord( SLOT_COUNT + 1, blockbuf, 0, blockbuf.length );
        } catch( Exception e ) {}
        
        closeStore();
    }
    
    /* record 9 - option byte */
    public static void saveOption9( byte param ) {
        initRecords();
        byte[] blockbuf = { (byte)0 };
        // The value is stored as a one-byte record.
        blockbuf[0] =  param;
        
        /* Commit changes */
        try {
            store.setRecord( 9, blockbuf, 0, blockbuf.length );
        } catch( Exception e ) {}
        
        closeStore();
    }
    
    /* record 9 - option byte */
    public static byte loadOption9( )  {
        initRecords();
        // Returns 0 when the read fails, even though the seeded value is 1.
        byte b = 0;
        try {
            byte[] buf = store.getRecord( 9 );
            b = buf[0];
        } catch( Exception exc ) {
        }
        
        closeStore();
        return b;
    }
    
    /* record 10 - option byte */
    public static void saveOption10( byte param ) {
        initRecords();
        byte[] blockbuf = { (byte)0 };
        // Stored as a one-byte record, in the same way as record 9.
        blockbuf[0] =  param;
        
        /* Commit changes */
        try {
            store.setRecord( 10, blockbuf, 0, blockbuf.length );
        } catch( Exception e ) {}
        
        closeStore();
    }
    
    /* record 10 - option byte */
    public static byte loadOption10( )  {
        initRecords();
        // Returns 0 on a failed read, not the seeded value of 1.
        byte b = 0;
        try {
            byte[] buf = store.getRecord( 10 );
            b = buf[0];
        } catch( Exception exc ) {
        }
        
        closeStore();
        return b;
    }
    
    /* record 11 - highest level reached */
    public static void saveLevelReached( byte param ) {
        initRecords();
        byte[] blockbuf = { (byte)0 };
        // A single signed byte, so levels above 127 read back as negative numbers.
        blockbuf[0] =  param;
        
        /* Commit changes */
        try {
            store.setRecord( 11, blockbuf, 0, blockbuf.length );
        } catch( Exception e ) {}
        
        closeStore();
    }
    
    /* record 11 - highest level reached */
    public static byte loadLevelReached( )  {
        initRecords();
        // Returns 0 on failure, which matches the seeded value.
        byte b = 0;
        try {
            byte[] buf = store.getRecord( 11 );
            b = buf[0];
        } catch( Exception exc ) {
        }
        
        closeStore();
        return b;
    }
    
    
}
