/*
 * A box backed by an Engine, held in memory only or persisted to a directory. Each constructor
 * creates the engine and a FastListenerManager and registers the manager as the engine's listener.
 * The three work methods differ only in the two flags they pass to FastBoxWorker.
 */
package org.telnerio.fast.box;

import java.io.File;
import java.util.logging.Logger;

import org.telnerio.box.BoxListenerManager;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.base.BaseBox;
import org.telnerio.box.helper.TempHelper;
import org.telnerio.fast.Engine;
import org.telnerio.fast.Transaction;
import org.telnerio.storage.StorageBox;

public class FastBox extends BaseBox {

	/**
	 * Logs under StorageBox's class name, so these messages follow that logger's settings.
	 */
	private static Logger logger=Logger.getLogger(StorageBox.class.getName());

	private final Engine engine;
	private final FastListenerManager manager;	
	
	public FastBox() {
		logger.info("TelneRio Storage: Memory only mode (data is not persistent)");
		engine=new Engine();
		manager=new FastListenerManager();
		engine.setListener(manager);
	}

	public FastBox(File dir) {
		logger.info("TelneRio Storage: Normal file mode (persistent), "+dir.getAbsolutePath());
		// Persistent mode with cardinality checks, the same as passing true for useCard.
		engine=new Engine(dir, true);
		manager=new FastListenerManager();
		engine.setListener(manager);
	}

	public FastBox(File dir, boolean useCard) {
		if(useCard) {
			logger.info("TelneRio Storage: Normal file mode (persistent), "+dir.getAbsolutePath());
		} else {
			logger.info("TelneRio Storage: Legacy file mode (persistent, max. cardinality is not verified), "+dir.getAbsolutePath());
		}
		engine=new Engine(dir, useCard);
		manager=new FastListenerManager();
		engine.setListener(manager);
	}	

	@Override
	public BoxWorker workRO() {
		// workRO sets only the first flag and workAutocommit only the second, while work leaves
		// both false.
		return new FastBoxWorker(this,true,false);
	}
	
	@Override
	public BoxWorker work() {
		return new FastBoxWorker(this,false,false);
	}

	@Override
	public BoxWorker workAutocommit() {
		return new FastBoxWorker(this,false,true);
	}

	final Transaction openTransaction(boolean ro) {
		if(ro) return engine.openTransactionRO();
		else return engine.openTransactionRW();
	}

	@Override
	public void close() {
		// Temporary data is cleaned up through an autocommit worker while the engine is still
		// open. The worker is closed in the finally block, and only after that are the manager and
		// the engine closed.
		BoxWorker worker = workAutocommit();
		try {
			TempHelper.cleanUp(worker);
		} finally {
			worker.close();
		}		
		manager.close();
		engine.close();
	}
	
	@Override
	public BoxListenerManager getListenerManager() {
		return manager;
	}
}
