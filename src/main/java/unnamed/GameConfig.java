package unnamed;

public class GameConfig
{
    public static final String textFiles[] = { 
        	"text/1.txt", 
        	"text/2.txt", 
        	"text/3.txt", 
        	"text/4.txt",
			"text/5.txt",
			"text/6.txt",
			"text/7.txt"
        };
    

    public static final String teamNames[] = {
            "Triple Espresso",
            "The Onetouchables",
            "Cerebrus",
            "Toros Locos",
            "OS Tornados",
            "Funk Seoul Brothers",
            "Equipo del Fuego",
            "Tutto Bene"
        };

  


    public static final boolean[] featured = { 
        	false, true, true, false, false, false, false, true, true
        };

		
	public static final String playerNames[] = {
		"Totti",
		"Nakata",
		"Henry",
		"Vieira",
		"Scholes",
		"Van Nistlerooy",
		"Davids",
		"Thuram",
		"Wiltord",
		"Saviola",
		"Enrique",
		"Ljungberg",
		"Figo",
		"Ronaldo",
		"Roberto Carlos",
		"Denilson",
		"Seol",
		"Ronaldinho",
		"Crespo",
		"Lopez",
		"Mendieta",
		"Rosicky",
		"Cannavaro",
		"Ferdinand"
	};
	
	public static final int playerPositions[] = {
		1,	// Totti
		3,	// Nakata
		3,	// Henry
		1,	// Vieira
		1,	// Scholes
		3,	// Van Nistlerooy
		1,	// Davids
		3,	// Thuram
		3,	// Wiltord
		3,	// Saviola
		3,	// Enrique
		3,	// Ljungberg
		1,	// Figo
		3,	// Ronaldo
		1,	// Roberto Carlos
		3,	// Denilson
		3,	// Seol
		3,	// Ronaldinho
		3,	// Crespo
		3,	// Lopez
		3,	// Mendieta
		1,	// Rosicky
		1,	// Cannavaro
		1 	// Ferdinand
	};
	
	public static final int playerSkills[] = {
		 5,		// 0 Totti
		 2,		// 1 Nakata
		 4,		// 2 Henry
		 5,		// 3 Vieira
		 1,		// 4 Scholes
		 3,		// 5 Van Nistlerooy
		 1,		// 6 Davids
		 3,		// 7 Thuram
		 3,		// 8 Wiltord
		 3,		// 9 Saviola
		 3,		// 10 Enrique
		 3,		// 11 Ljungberg
		 5,		// 12 Figo
		 4,		// 13 Ronaldo
		 5,		// 14 Roberto Carlos
		 3,		// 15 Denilson
		 4,		// 16 Seol
		 3,		// 17 Ronaldinho
		 4,		// 18 Crespo
		 3,		// 19 Lopez
		 3,		// 20 Mendieta
		 1,		// 21 Rosicky
		 1,		// 22 Cannavaro
		 1 		// 23 Ferdinand
	};
	
	public static final int playerNumbers[] = {
		 7,		// 0 Totti
		 1,		// 1 Nakata
		 6,		// 2 Henry
		 23,	// 3 Vieira
		 22,	// 4 Scholes
		 24,	// 5 Van Nistlerooy
		 2,		// 6 Davids
		 9,		// 7 Thuram
		 10,	// 8 Wiltord
		 19,	// 9 Saviola
		 21,	// 10 Enrique
		 20,	// 11 Ljungberg
		 4,		// 12 Figo
		 3,		// 13 Ronaldo
		 5,		// 14 Roberto Carlos
		 11,	// 15 Denilson
		 8,		// 16 Seol
		 12,	// 17 Ronaldinho
		 14,	// 18 Crespo
		 13,	// 19 Lopez
		 15,	// 20 Mendieta
		 16,	// 21 Rosicky
		 18,	// 22 Cannavaro
		 17 	// 23 Ferdinand
	};
	
	public static final float playerWeights[] = {
		0.975f, // 0 Totti
		0.975f, // 1 Nakata
		1.000f, // 2 Henry
		1.000f, // 3 Vieira
		0.975f, // 4 Scholes
		0.975f, // 5 Van Nistlerooy
		0.975f, // 6 Davids
		0.975f, // 7 Thuram
		0.975f, // 8 Wiltord
		0.900f, // 9 Saviola
		0.975f, // 10 Enrique
		0.975f, // 11 Ljungberg
		0.975f, // 12 Figo
		0.975f, // 13 Ronaldo
		0.975f, // 14 Roberto Carlos
		0.975f, // 15 Denilson
		0.975f, // 16 Seol
		0.900f, // 17 Ronaldinho
		0.975f, // 18 Crespo
		0.975f, // 19 Lopez
		0.975f, // 20 Mendieta
		0.975f, // 21 Rosicky
		0.975f, // 22 Cannavaro
		1.000f // 23 Ferdinand
	};

    
    // bit 0 low detail, bits 1-2 sound, bit 3 extra detail, bit 4 joystick, bits 5-8 language
    private static int flagBits = 0x6e;
    private static boolean audioAvailable;


    public static final void initOptions() {
     
        // Status flag 3 must be false for audioAvailable to be true, and isSoundEnabled needs it.
        audioAvailable = (!GameObject.webDriver.getInitStatus(3));

        setLowDetail(GameObject.webDriver.getInitStatus(2));
        
        // The extra-detail bit cannot stay on while the low-detail bit is set.
        if ( isBitSet(0) )       
            setBit(3, false);

    }

    private static final boolean isBitSet(int i) {
        int bitmask = 1 << i;
        
        if ( (flagBits & bitmask) != bitmask )            
            return false;      
        
        return true;
    }

    private static final void setBit(int i, boolean flag) {
        int bitmask = 1 << i;
        
        if ( flag )
            flagBits |= bitmask;
        else
            flagBits = isBitSet(i) ? flagBits - bitmask : flagBits;
    }

    public static final void setLowDetail(boolean flag) {
        setBit(0, flag);
    }

    public static final boolean isLowDetail() {
        return isBitSet(0);
    }

    /**
     * Values outside 1 to 15 are ignored, so the selection can never be cleared to zero here.
     */
    public static final void setLanguage(int flags) {
        if ( (flags <= 15) && (flags >= 1) )
        {
            setBit(5, (flags & 0x1) == 1);
            setBit(6, (flags & 0x2) == 2);  
            setBit(7, (flags & 0x4) == 4);
            setBit(8, (flags & 0x8) == 8);
        }
    }

    public static final int getLanguage() {
        int flags = 0;
        flags |= isBitSet(5) ? 0x1 : 0;
        flags |= isBitSet(6) ? 0x2 : 0;
        flags |= isBitSet(7) ? 0x4 : 0;
        flags |= isBitSet(8) ? 0x8 : 0;
        
        return flags;
    }

    public static final void setJoystickBit(boolean flag) {
        // The joystick bit stays off when no joystick is attached.
        if ( GameController.instance.inputBinder.getJoystickCount() > 0)        
            setBit(4, flag);      
        else
            setBit(4, false);
    }

    public static final boolean isJoystickBitSet() {
        return isBitSet(4);
    }
    
    /**
     * Both sound bits always move together.
     */
    public static final void setSoundBits(boolean flag) {
        setBit(1, flag);
        setBit(2, flag);
    }
    
    public static final boolean isSoundEnabled() {
        if ( audioAvailable && isBitSet(1) )
            return true;      
        
        return false;
    }
    
    /**
     * The extra-detail bit can only be turned on while the low-detail bit is clear.
     */
    public static final void setExtraDetail(boolean flag) {
        if ( !isBitSet(0) )       
            setBit(3, flag);      
        else
            setBit(3, false);
    }

    public static final boolean isExtraDetail() {
        if ( !isBitSet(0) && isBitSet(3) )        
            return true;

        return false;
    }
}
