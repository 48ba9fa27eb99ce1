/*
 * Hands out integer ids for four separate kinds, each tracked in its own BitSet of ids in use.
 */
package org.fenvifen.impl.service.internal.system.id;

import java.util.BitSet;

import org.fenvifen.service.internal.system.id.IDManager;

/**
 * Hands out, for each kind of identifier, the smallest free one from 1; a released identifier is
 * free again.
 */
public class IDManagerImpl implements IDManager {

	private BitSet maIDs = new BitSet();
	private BitSet aiIDs = new BitSet();
	private BitSet sIDs = new BitSet();
	private BitSet aSIDs = new BitSet();

	public IDManagerImpl() {
		System.out.println("ID Manager instantiated");
	}

	/**
	 * Locks only the set of that kind, so different kinds don't wait on each other.
	 * nextClearBit(1) skips 0, which is never handed out; with 1, 2 and 3 used and 2 released, the
	 * next call returns 2.
	 */
	private int generate(BitSet used) {
		synchronized (used) {
			int id = used.nextClearBit(1);
			used.set(id);
			return id;
		}
	}

	private void release(BitSet used, int id) {
		synchronized (used) {
			// Ids of 0 or below are ignored; BitSet.clear would throw on a negative index.
			if (id > 0) {
				used.clear(id);
			}
		}
	}

	public int generateMAID() {
		return generate(maIDs);
	}

	public int generateAIID() {
		return generate(aiIDs);
	}

	public int generateSID() {
		return generate(sIDs);
	}

	public int generateASID() {
		return generate(aSIDs);
	}

	public void releaseMAID(int id) {
		release(maIDs, id);
	}

	public void releaseAIID(int id) {
		release(aiIDs, id);
	}

	public void releaseSID(int id) {
		release(sIDs, id);
	}

	public void releaseASID(int id) {
		release(aSIDs, id);
	}

}
