/*
 * Orders users by their letter field, with "@" before every other letter and "#" after every
 * other, and the rest by String.compareTo. Any exception, such as a null letter, makes the pair
 * compare equal.
 */
package app.util;

import com.meltabex.station01.entity.user.BaseUserBean;

import java.util.Comparator;

/**
 * 按字母排序，实现Comparator接口，重写compare方法
 */
public class LetterComparator implements Comparator<BaseUserBean> {
	
	@Override
	public int compare(BaseUserBean o1, BaseUserBean o2) {
		try {

			if (o1.getLetter().equals(o2.getLetter())) {

				return 0;

			} else if (o1.getLetter().equals("@") || o2.getLetter().equals("#")) {

				return -1;

			} else if (o1.getLetter().equals("#") || o2.getLetter().equals("@")) {

				return 1;

			} else {

				return o1.getLetter().compareTo(o2.getLetter());
			}
		}catch (Exception e){return 0;}
	}
}
