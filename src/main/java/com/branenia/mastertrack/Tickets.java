/*
 * Shows tickets fetched with the credentials held in GlobalClass in a searchable list, and lets
 * each one be shared as a tracking link or deleted. onResume calls GetTickets, which POSTs those
 * credentials and, on reply, rebuilds GlobalClass.Array_Tickets, fills each ticket's NoEconomico
 * from GlobalClass.Array_Unidades and installs a fresh CustomAdapter. Typing in txtBuscar drives
 * the adapter's Filter, which swaps the activity's _data list that getView reads. Deleting goes
 * through a confirmation dialog, then EliminarTicket's DELETE request while the ticket is dropped
 * from the global list and the adapter rebuilt. Both requests use the one Volley queue created in
 * onCreate.
 */
package com.branenia.mastertrack;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tickets extends AppCompatActivity
{
    /**
     * Bound in onCreate and given a new adapter after each fetch and each deletion.
     */
    private ListView lstTickets;
    CustomAdapter myAdapter;
    /**
     * The list the adapter actually draws. CustomAdapter's constructor and its filter both assign
     * this activity field, so it is the global ticket list itself until a filter replaces it with
     * a filtered copy or the snapshot.
     */
    private ArrayList<Ticket> _data;

    ActionBar objActionBar;
    ColorDrawable objColorDrawable;
    EditText txtBuscar;
    /**
     * Target class is set in onCreate; the same intent is reused each time the add menu item is
     * chosen.
     */
    Intent frmAgregarTicket = new Intent();
    /**
     * Created in onCreate and stopped in onDestroy; GetTickets and EliminarTicket both enqueue on
     * it, so neither may run before onCreate.
     */
    RequestQueue queue;

    /**
     * Fetches the ticket list and replaces both GlobalClass.Array_Tickets and the list's adapter
     * when the reply arrives; the method itself returns as soon as the request is queued.
     */
    public void GetTickets()
    {
        try
        {
            String url = "http://203.0.113.10:5400/api/v1/gettickets";

            // The body carries the stored credentials plus the value from GlobalClass.GetSCS; a
            // JSONException from put is caught at the end of the method, and then nothing is sent.
            JSONObject jsonBody = new JSONObject();
            jsonBody.put("UserID", GlobalClass.UserID);
            jsonBody.put("Password", GlobalClass.Password);
            jsonBody.put("scs", GlobalClass.GetSCS(GlobalClass.IP, GlobalClass.PUERTO_TCP));

            final String requestBody = jsonBody.toString();

            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    try
                    {
                        JSONArray array = new JSONArray(response);

                        // The global list is replaced before the loop, so if an element fails to
                        // parse it keeps only the tickets read so far, while the list on screen
                        // keeps its old adapter.
                        GlobalClass.Array_Tickets = new ArrayList<Ticket>();

                        for(int i=0; i< array.length();i++)
                        {
                            JSONObject jsonObject = array.getJSONObject(i);

                            Ticket objTicket = new Ticket();

                            // Each element must have noTicket, unitID, fechaInicio and
                            // fechaTermino; getString throws JSONException for a missing key,
                            // ending the loop at that element.
                            objTicket.NoTicket = jsonObject.getString("noTicket");
                            objTicket.UnitID = jsonObject.getString("unitID");
                            // Stays empty when no unit in GlobalClass.Array_Unidades has exactly
                            // this UnitID; otherwise the first match wins.
                            objTicket.NoEconomico = "";

                            for (Unidad item : GlobalClass.Array_Unidades)
                            {
                                if (item.getUnitId().equals(objTicket.UnitID))
                                {
                                    objTicket.NoEconomico = item.noeconomico;
                                    break;
                                }
                            }

                            objTicket.FechaInicio = jsonObject.getString("fechaInicio");
                            objTicket.FechaTermino = jsonObject.getString("fechaTermino");

                            GlobalClass.Array_Tickets.add(objTicket);
                        }

                        // A new adapter per response discards any earlier filter snapshot, so the
                        // list shows every ticket even if txtBuscar still holds text.
                        myAdapter = new CustomAdapter(GlobalClass.Array_Tickets, Tickets.this);
                        lstTickets.setAdapter(myAdapter);
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();
                    }

                    // Logged for every response, including ones that failed to parse.
                    Log.e("Dev 91", response);
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Only logs; the list keeps whatever adapter it already had.
                    Log.d("Dev95 ErrorListener","Error: " + error +
                            (error.networkResponse != null ?
                            "\nStatus Code: " + error.networkResponse.statusCode +
                            "\nResponse Data: " + error.networkResponse.data +
                            "\nResponse Array toString: " + Arrays.toString(error.networkResponse.data) : "") +
                            "\nCause: " + error.getCause() +
                            "\nmessage:" + error.getMessage());
                }
            })
            {
                @Override
                public String getBodyContentType()
                {
                    return "application/json; charset=utf-8";
                }

                @Override
                public byte[] getBody() throws AuthFailureError
                {
                    try
                    {
                        // Sends the JSON text as UTF-8 bytes to match the content type declared
                        // above.
                        return requestBody == null ? null : requestBody.getBytes("utf-8");
                    }
                    catch (UnsupportedEncodingException uee)
                    {
                        Log.e("Dev 96", uee.toString());
                        return null;
                    }
                }
            };

            // Volley delivers the listeners' callbacks on the main thread, so the adapter work in
            // onResponse runs on the UI thread.
            queue.add(stringRequest);
        }
        catch(JSONException e)
        {
            Log.e("Dev 98", e.toString());
        }
    }

    /**
     * Feeds lstTickets one row per ticket and filters by the search text. It keeps no row list of
     * its own: every read goes through the activity's _data, which the filter swaps out.
     */
    public class CustomAdapter extends BaseAdapter implements Filterable
    {
        Context _c;
        /**
         * Null until the first filter run copies the current _data; later runs always filter this
         * copy, so deleting search text brings tickets back.
         */
        ArrayList<Ticket> mOriginalValues; // Original Values

        /**
         * Assigns the activity's _data, not an adapter field, so building an adapter also changes
         * what any earlier adapter would read.
         */
        CustomAdapter (ArrayList<Ticket> data, Context c)
        {
            _data = data;
            _c = c;
        }

        public int getCount()
        {
            return _data.size();
        }

        public Object getItem(int pos)
        {
            return _data.get(pos);
        }

        public long getItemId(int pos)
        {
            // Position doubles as the id, so ids shift whenever filtering changes the list.
            return pos;
        }

        public View getView(int pos, View v, ViewGroup parent)
        {
            //Inflo la lista personalizada
            if (v==null)
            {
                // Inflates only when the list offers no recycled row; recycled rows are refilled
                // below, including their click listeners.
                LayoutInflater inflater = (LayoutInflater) _c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = inflater.inflate(R.layout.list_item_ticket, null);
            }

            //Obtengo los elementos del layout de la lista
            TextView lblUnidad = v.findViewById(R.id.lblUnidad);

            TextView lblNoTicket = v.findViewById(R.id.lblNoTicket);

            TextView lblFechaInicio = v.findViewById(R.id.lblFechaInicio);

            TextView lblFechaTermino = v.findViewById(R.id.lblFechaTermino);

            //Establezco en cada elemento la propiedad correspondiente del ticket
            Ticket ticket = _data.get(pos);

            // GlobalClass.IDUtilizado picks which identifier labels the row; performFiltering
            // makes the same choice, so the search matches what the user sees.
            if (GlobalClass.IDUtilizado.equals("UnitID"))
            {
                lblUnidad.setText(ticket.UnitID);
            }
            else
            {
                lblUnidad.setText(ticket.NoEconomico);
            }

            lblNoTicket.setText("No. Ticket: " + ticket.NoTicket);

            // Every "T" in the stored text becomes a space, not only the first one.
            lblFechaInicio.setText("Inicio: " + ticket.FechaInicio.replace("T", " "));
            lblFechaTermino.setText("Termino: " + ticket.FechaTermino.replace("T", " "));

            ImageButton cmdCompartirViaje = v.findViewById(R.id.cmdCompartirViaje);
            // The listener captures this row's ticket; because getView sets it again on each call,
            // a recycled row never keeps the previous ticket's action.
            cmdCompartirViaje.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The link carries the unit id, the ticket number and the GetSCS value as
                    // query parameters, joined as raw text.
                    String url = "http://203.0.113.10:5400/tickets/tracking.html?unitid=" + ticket.UnitID + "&src=t&value=" + ticket.NoTicket + "&scs=" + GlobalClass.GetSCS(GlobalClass.IP, GlobalClass.PUERTO_TCP);

                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_SUBJECT, "Ticket de Rastreo GPS: " + ticket.NoTicket);
                    i.putExtra(Intent.EXTRA_TEXT, url);
                    i.setType("text/plain");

                    // With a null title the system chooser offers every app that accepts plain
                    // text.
                    Intent shareIntent = Intent.createChooser(i, null);
                    startActivity(shareIntent);
                }
            });

            ImageButton cmdEliminarViaje = v.findViewById(R.id.cmdEliminarViaje);
            cmdEliminarViaje.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only opens the confirmation dialog; nothing is deleted until the user
                    // accepts.
                    ConfirmarEliminarTicket(ticket.NoTicket, ticket.UnitID);
                }
            });

            //devuelvo la vista
            return v;
        }

        public Filter getFilter()
        {
            Filter filter = new Filter()
            {
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results)
                {

                    // Runs on the UI thread after performFiltering; the cast holds because
                    // performFiltering always stores an ArrayList<Ticket> in values.
                    _data = (ArrayList<Ticket>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint)
                {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<Ticket> FilteredArrayNames = new ArrayList<Ticket>();

                    // The snapshot is taken once per adapter, on the first filter call, from
                    // whatever _data holds at that moment.
                    if (mOriginalValues == null)
                    {
                        mOriginalValues = new ArrayList<Ticket>(_data); // saves the original data in mOriginalValues
                    }

                    // An empty query returns the snapshot itself, so _data then points at
                    // mOriginalValues.
                    if (constraint == null || constraint.length() == 0)
                    {

                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;
                    }
                    else
                    {
                        // Both sides are lowercased, so the test is a case-insensitive substring
                        // match: typing "ab1" keeps a ticket whose shown identifier is "XAB12" or
                        // whose number contains "ab1".
                        constraint = constraint.toString().toLowerCase();

                        for (int i = 0; i < mOriginalValues.size(); i++)
                        {
                            Ticket ticket = mOriginalValues.get(i);

                            if (GlobalClass.IDUtilizado.equals("UnitID"))
                            {
                                if (    ticket.getUnitID().toLowerCase().contains(constraint.toString()) ||
                                        ticket.getNoTicket().toLowerCase().contains(constraint.toString())  )
                                {
                                    FilteredArrayNames.add(ticket);
                                }
                            }
                            else
                            {
                                // NoEconomico may be the empty string set in GetTickets, so such a
                                // ticket matches only through its number.
                                if (    ticket.getNoEconomico().toLowerCase().contains(constraint.toString()) ||
                                        ticket.getNoTicket().toLowerCase().contains(constraint.toString())  )
                                {
                                    FilteredArrayNames.add(ticket);
                                }
                            }
                        }

                        // set the Filtered result to return
                        results.count = FilteredArrayNames.size();
                        results.values = FilteredArrayNames;
                    }
                    return results;
                }
            };
            return filter;
        }
    }

    /**
     * Asks the server to delete one ticket, with ticket number, unit id and the GetSCS value as
     * path segments; the reply body is ignored and failures are only logged, so callers learn
     * nothing of the outcome.
     */
    public void EliminarTicket(String noticket, String unitid)
    {
        String url;

        url = "http://203.0.113.10:5400/api/v1/deleteticket/" + noticket + "/" + unitid + "/" + GlobalClass.GetSCS(GlobalClass.IP, GlobalClass.PUERTO_TCP);

        StringRequest deleteRequest = new StringRequest(Request.Method.DELETE, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.d("Dev35 ErrorListener","Error: " + error +
                                (error.networkResponse != null ?
                                "\nStatus Code: " + error.networkResponse.statusCode +
                                "\nResponse Data: " + error.networkResponse.data +
                                "\nResponse Array toString: " + Arrays.toString(error.networkResponse.data) : "") +
                                "\nCause: " + error.getCause() +
                                "\nmessage:" + error.getMessage());
                    }
                });

        queue.add(deleteRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tickets);

        objActionBar = getSupportActionBar();
        objActionBar.setDisplayHomeAsUpEnabled(true);
        objActionBar.setTitle("Tickets");

        objColorDrawable = new ColorDrawable(Color.parseColor("#004E98"));
        objActionBar.setBackgroundDrawable(objColorDrawable);

        frmAgregarTicket.setClass(this, AgregarTicket.class);
        // Must exist before onResume calls GetTickets, which enqueues on it.
        queue = Volley.newRequestQueue(Tickets.this);

        lstTickets = findViewById(R.id.lstTickets);
        txtBuscar = findViewById(R.id.txtBuscar);

        // Nothing is shown until the first GetTickets response installs an adapter.
        lstTickets.setAdapter(null);

        txtBuscar.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // El adaptador no existe hasta que llega la respuesta del servidor
                if (myAdapter != null)
                {
                    // Filter matches on a worker thread and publishes on the UI thread, so _data
                    // changes shortly after each keystroke rather than at once.
                    myAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on first display and on every return to this screen, such as after AgregarTicket
        // closes, so the list reloads from the server each time.
        GetTickets();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops the queue's dispatchers so no further queued requests are sent.
        queue.stop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tickets, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        if (id == android.R.id.home)
        {
            // No return here, so the home case still falls through to super.onOptionsItemSelected
            // after finish().
            finish();
        }

        if (id == R.id.mnuAgregar)
        {
            // The list picks up any added ticket when this activity resumes and refetches.
            startActivity(frmAgregarTicket);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for confirmation and, on "Si", deletes the ticket both on the server and from the local
     * list shown.
     */
    public void ConfirmarEliminarTicket(String noticket, String unitid)
    {
        new AlertDialog.Builder(this)
                .setTitle("Confirmacion")
                .setMessage("Desea eliminar el ticket: " + noticket)
                .setPositiveButton("Si", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The request is only queued; the local removal below happens at once,
                        // without waiting for the server's answer.
                        EliminarTicket(noticket, unitid);

                        // Removes only the first ticket with this number; unit id is not compared
                        // here.
                        for (int i = 0; i < GlobalClass.Array_Tickets.size(); i++)
                        {
                            if (GlobalClass.Array_Tickets.get(i).getNoTicket().equals(noticket))
                            {
                                GlobalClass.Array_Tickets.remove(i);
                                break;
                            }
                        }

                        // A fresh adapter drops any active filter and shows the whole remaining
                        // global list.
                        myAdapter = new CustomAdapter(GlobalClass.Array_Tickets, Tickets.this);
                        lstTickets.setAdapter(myAdapter);

                        dialog.cancel();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                })
                .show();
    }
}
