package lorlario;

class ProfileEntry {
    
    String name;
    int level;
    
    /** Creates a new instance of ProfileEntry */
    ProfileEntry() {
        // These defaults, including level 1, fill empty profile slots and are kept when a stored
        // entry cannot be read.
        name = "пусто";
        level = 1;
    }
    
}
