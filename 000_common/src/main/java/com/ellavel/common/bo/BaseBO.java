package com.ellavel.common.bo;

import com.ellavel.common.dao.DAOManager;
import com.ellavel.common.dao.DAOObject;
import com.ellavel.common.dao.exceptions.DAOException;
import com.ellavel.common.shared.SharedUtils;

/**
 * Base of the business objects: the DAO of the interface given to the constructor, and
 * transactions on the current thread's connection.
 */
public abstract class BaseBO {

    protected final DAOManager daoManager = SharedUtils.getDAOManager();

    private final Class<? extends DAOObject> daoObjectInterface;

    protected <T extends DAOObject> BaseBO(Class<T> daoObjectInterface) {
        this.daoObjectInterface = daoObjectInterface;
    }

    protected DAOObject getDAOObject() {
        return daoManager.getObject(daoObjectInterface);
    }

    protected void openTransaction() throws DAOException {
        daoManager.openTransaction();
    }

    /**
     * @param commit true commits, false rolls back
     */
    protected void closeTransaction(boolean commit) throws DAOException {
        daoManager.closeTransaction(commit);
    }
}
