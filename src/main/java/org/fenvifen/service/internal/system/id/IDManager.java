package org.fenvifen.service.internal.system.id;

/**
 * Each identifier kind has a generate method and a matching release method.
 */
public interface IDManager {

	/*
	 * Generates a new identifier
	 */
    int generateMAID();
    int generateAIID();
    int generateSID();
    int generateASID();

    /*
	 * Releases the given identifier
	 */
	void releaseMAID(int id);        
    void releaseAIID(int id);
    void releaseSID(int id);
    void releaseASID(int id);

}
