/*
 * Lucene filter that marks every document containing any term that matches a wildcard pattern in
 * the term's field. bits walks the matching terms from WildcardTermEnum and, for each one, sets a
 * bit for every document that TermDocs lists. Equality and hash depend only on the term, so two
 * filters with the same field and pattern compare equal.
 */
package com.calrovik.service.index;

import java.io.IOException;
import java.util.BitSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.search.Filter;
import org.apache.lucene.search.WildcardTermEnum;

/**
 * 基于lucene的WildcardTermEnum,实现通配符过滤的filter
 * 
 */
public class WildcardFilter extends Filter {
	private static final long serialVersionUID = -2506506971685313446L;
	private Term term;

	public WildcardFilter(Term term) {
		this.term = term;
	}

	public BitSet bits(IndexReader reader) throws IOException {
		final BitSet bits = new BitSet();

		WildcardTermEnum wte = new WildcardTermEnum(reader, term);
		final TermDocs termDocs = reader.termDocs();
		try {
			// A do-while is used because the enumerator is already positioned on its first match
			// when constructed.
			do {
				Term term = wte.term();

				// A null term means no match or the end of matches, so the result can be an empty
				// BitSet.
				if (term == null)
					break;

				termDocs.seek(term);
				while (termDocs.next()) {
					bits.set(termDocs.doc());
				}
			} while (wte.next());
		} finally {
			// Both readers are closed even if seeking or iterating throws.
			termDocs.close();
			wte.close(); // close enumerator
		}

		return bits;

	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof WildcardFilter))
			return false;
		WildcardFilter other = (WildcardFilter) obj;

		return this.term.equals(other.term);
	}

	public int hashCode() {
		return term.hashCode();
	}

	/**
	 * Renders as "field like pattern".
	 */
	public String toString() {
		final StringBuffer buffer = new StringBuffer();
		buffer.append(term.field());
		buffer.append(" like ");
		buffer.append(term.text());
		return buffer.toString();
	}
}
