/*
 * Holds an id, a name and an integer score, set by the constructor and read through getters; there
 * are no setters, but the protected fields are open to subclasses.
 */
package com.eltanix.bf_facebook;

public class Score 
{
    protected String m_id;
    protected String m_name;
    protected int m_score;
    
    public Score(String _id, String _name, int _score)
    {
        m_id = _id;
        m_name = _name;
        m_score = _score;
    }

    public String
    getId()
    {
        return m_id;
    }

    public String 
    getName()
    {
        return m_name;
    }
    
    public int 
    getScore()
    {
        return m_score;
    }
}
