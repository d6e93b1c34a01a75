/* Stand-in for China Mobile game billing's native library "megjb", which CmgameApplication loads:
   empty, built by the Maven build into target/native/libmegjb.so so that System.loadLibrary finds it. */
