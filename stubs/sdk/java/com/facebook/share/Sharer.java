package com.facebook.share;

/**
 * Stand-in for the social SDK's sharer: the result of a share, with the post's id.
 */
public interface Sharer
{
	class Result
	{
		private final String m_postId;
		
		public Result(String postId)
		{
			m_postId = postId;
		}
		
		public String getPostId()
		{
			return m_postId;
		}
	}
}
