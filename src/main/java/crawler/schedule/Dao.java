/*
 * Wraps a JDO PersistenceManagerFactory built from the context's properties. Every public method
 * hands its work to execute, which opens a fresh manager, runs the work in one transaction,
 * commits and closes, so calls share nothing but the factory.
 */
package crawler.schedule;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.function.Function;

import javax.jdo.JDOHelper;
import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Transaction;

/**
 * 数据访问, on a JDO PersistenceManagerFactory. Every call runs in its own transaction, and the
 * objects it returns are detached, so they stay usable after it.
 */
public class Dao {

    private final PersistenceManagerFactory factory;

    public Dao(Properties properties) {
        this.factory = JDOHelper.getPersistenceManagerFactory(properties);
    }

    /**
     * 执行JDOQL查询
     */
    public List<?> query(String filter) {
        // Copied into a list while the manager is open, because the query result is bound to that
        // manager.
        return execute(pm -> new ArrayList<Object>(
            (List<?>) pm.newQuery(filter).execute()));
    }

    /**
     * 新增, leaving the generated id on obj
     */
    public <T> T insert(T obj) {
        return execute(pm -> pm.makePersistent(obj));
    }

    /**
     * 保存查询所得对象的修改
     */
    public <T> T save(T obj) {
        // Same call as insert; makePersistent on a detached object attaches it and writes its
        // changes.
        return execute(pm -> pm.makePersistent(obj));
    }

    /**
     * 删除
     */
    public boolean delete(Class<?> type, Object id) {
        return execute(pm -> {
            try {
                // A missing id makes getObjectById throw, which is turned into false instead of
                // failing the transaction.
                pm.deletePersistent(pm.getObjectById(type, id));
                return true;
            } catch (JDOObjectNotFoundException e) {
                return false;
            }
        });
    }

    /**
     * Copies the properties that are set (not null) on value onto the stored object with that id.
     */
    public <T> T update(Class<T> type, Object id, T value) {
        return execute(pm -> {
            T stored = pm.getObjectById(type, id);
            try {
                for (PropertyDescriptor property
                    : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                    // Properties come from getBeanInfo stopped at Object, so getClass is left out;
                    // a null on value keeps the stored one, so update cannot clear a property, and
                    // equal values are not written.
                    Object newValue = property.getReadMethod().invoke(value);
                    if (newValue != null
                        && !Objects.equals(newValue, property.getReadMethod().invoke(stored))) {
                        property.getWriteMethod().invoke(stored, newValue);
                    }
                }
            } catch (ReflectiveOperationException | IntrospectionException e) {
                throw new IllegalStateException(e);
            }
            return stored;
        });
    }

    private <T> T execute(Function<PersistenceManager, T> work) {
        PersistenceManager pm = factory.getPersistenceManager();
        // Detaching on commit is what keeps returned objects readable after close.
        pm.setDetachAllOnCommit(true);
        Transaction tx = pm.currentTransaction();
        try {
            tx.begin();
            T result = work.apply(pm);
            tx.commit();
            return result;
        } finally {
            // Still active here only when the work or the commit threw; the rollback then undoes
            // any partial change before the manager closes.
            if (tx.isActive()) {
                tx.rollback();
            }
            pm.close();
        }
    }
}
