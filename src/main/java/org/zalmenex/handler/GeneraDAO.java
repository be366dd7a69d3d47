package org.zalmenex.handler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.impl.CriteriaImpl;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * The data access object of the Spring bean "dao". Pages are numbered from 1; a lower number is read
 * as 1.
 */
public class GeneraDAO<T, P, PK extends Serializable> extends HibernateDaoSupport implements IBaseDAO<T, P, PK> {

	public void saveIObject(T iDTO) {
		getHibernateTemplate().save(iDTO);
	}

	public void saveOrUpdateIObject(T iDTO) {
		getHibernateTemplate().saveOrUpdate(iDTO);
	}

	public void updateIObject(T iDTO) {
		// A crawl's resource closes on its own thread and updates the task as the run's end does;
		// one update of an object at a time, as only one session may hold its collections.
		synchronized (iDTO) {
			getHibernateTemplate().update(iDTO);
		}
	}

	public void deleteIObject(T iDTO) {
		getHibernateTemplate().delete(iDTO);
	}

	public T getIObjectByPK(Class entity, PK primaryKey) {
		return (T) getHibernateTemplate().get(entity, primaryKey);
	}

	public List findAllByIObjectCType(Class entity) {
		return getHibernateTemplate().loadAll(entity);
	}

	public List findByIObjectCType(Class entity, int page, int pageSize) {
		// Note the argument order: findPageByCriteria takes the page size before the page.
		return findPageByCriteria(DetachedCriteria.forClass(entity), pageSize, page);
	}

	public List findAllByCriteria(DetachedCriteria criteria) {
		return getHibernateTemplate().findByCriteria(criteria);
	}

	public List findPageByCriteria(DetachedCriteria criteria) {
		return getHibernateTemplate().findByCriteria(criteria);
	}

	public List findPageByCriteria(DetachedCriteria criteria, int pageSize, int page) {
		// Row offset: page 3 with 20 rows per page starts at row 40, and page 0 or less starts at
		// 0.
		int start = (page < 1 ? 0 : page - 1) * pageSize;
		// Derby refuses an order by beside the count, so the orderings sit out the count query.
		List<Order> orders = new ArrayList<Order>();
		// The orderings are removed from the criteria itself through its iterator and added back
		// after the count.
		for (Iterator it = ((CriteriaImpl) criteria.getExecutableCriteria(null)).iterateOrderings(); it.hasNext();) {
			orders.add(((CriteriaImpl.OrderEntry) it.next()).getOrder());
			it.remove();
		}
		criteria.setProjection(Projections.rowCount());
		List count = getHibernateTemplate().findByCriteria(criteria);
		// An empty count result is read as 0 rows.
		int total = count.size() > 0 ? ((Number) count.get(0)).intValue() : 0;
		criteria.setProjection(null);
		// Setting a projection also switched the result transformer, so both are reset and the
		// page query returns entities again.
		criteria.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
		for (Order order : orders) {
			criteria.addOrder(order);
		}
		List items = getHibernateTemplate().findByCriteria(criteria, start, pageSize);
		return new DCriteriaPageSupport(items, total, pageSize, start);
	}

	public int execByHQL(String hql) {
		return getHibernateTemplate().bulkUpdate(hql);
	}
}
